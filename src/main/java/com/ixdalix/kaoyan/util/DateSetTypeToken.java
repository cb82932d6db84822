/*
 * Gson TypeToken capturing Set<? extends String> for reading a string set from JSON.
 */
package com.ixdalix.kaoyan.util;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public final class DateSetTypeToken extends TypeToken<Set<? extends String>> {}
