/*
 * Gson TypeToken capturing List<? extends CetMistake> for deserializing mistake lists.
 */
package com.ixdalix.kaoyan.util;

import com.google.gson.reflect.TypeToken;
import com.ixdalix.kaoyan.bean.CetMistake;

import java.util.List;

public final class CetMistakes$type$1 extends TypeToken<List<? extends CetMistake>> {}
