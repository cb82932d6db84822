/*
 * Gson TypeToken capturing List<? extends RecentUnit> for reading recent-unit lists from JSON.
 */
package com.ixdalix.kaoyan.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class RecentUnitListTypeToken extends TypeToken<List<? extends RecentUnit>> {}
