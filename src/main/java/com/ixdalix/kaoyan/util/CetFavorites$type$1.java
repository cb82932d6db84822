/*
 * Gson TypeToken capturing List<? extends CetFavorite> for deserializing favorite lists.
 */
package com.ixdalix.kaoyan.util;

import com.google.gson.reflect.TypeToken;
import com.ixdalix.kaoyan.bean.CetFavorite;

import java.util.List;

public final class CetFavorites$type$1 extends TypeToken<List<? extends CetFavorite>> {}
