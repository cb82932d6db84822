package com.ixdalix.kaoyan.util

import com.google.gson.Gson
import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixdalix.kaoyan.bean.CetFavorite

/**
 * CET 收藏的本机存储：存 SharedPreferences("cet_favorites") 的 JSON；取消收藏只打删除标记，不删记录。
 */
object CetFavoriteStore {
    @JvmField
    val gson = Gson()
    val favoritesType = object : TypeToken<List<CetFavorite>>() {}.type

    /** 读本地收藏列表（缺类型的按 sentence 补齐）；解析失败返回空表。 */
    fun getFavorites(context: Context): List<CetFavorite> {
        return try {
            val json = context.getSharedPreferences("cet_favorites", Context.MODE_PRIVATE)
                .getString("list", null) ?: "[]"
            gson.fromJson<List<CetFavorite>>(json, favoritesType)
                ?.map(::normalizeFavorite)
                ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    fun getActiveFavorites(context: Context): List<CetFavorite> = getFavorites(context).filterNot { it.deleted }

    /** 判断某条是否在收藏中（按"类型 + 空格 + 文本"匹配）。 */
    fun containsFavorite(ctx: Context, en: String, type: String): Boolean =
        getFavorites(ctx).any {
            // A record with the deleted mark counts as not favorited.
            favoriteKey(it) == "$type $en" && !it.deleted
        }

    fun saveFavorites(context: Context, list: List<CetFavorite>) {
        context.getSharedPreferences("cet_favorites", Context.MODE_PRIVATE)
            .edit().putString("list", gson.toJson(list)).apply()
    }

    /** 点收藏：已有同键记录则切换删除标记并更新时间，否则加到最前。返回操作后"是否收藏中"。 */
    @JvmStatic
    fun toggleFavorite(ctx: Context, favorite: CetFavorite): Boolean {
        val list = getFavorites(ctx).toMutableList()
        val key = favoriteKey(favorite)
        // The lookup includes deleted records, so favoriting again clears the mark on the old
        // record instead of adding a duplicate.
        val idx = list.indexOfFirst { favoriteKey(it) == key }
        val nowFav = if (idx < 0) {
            list.add(0, normalizeFavorite(favorite).copy(deleted = false))
            true
        } else {
            val e = list[idx]; val removed = !e.deleted
            // The time comes from the incoming favorite, and merging keeps the later time per key.
            list[idx] = e.copy(deleted = removed, time = favorite.time)
            !removed
        }
        saveFavorites(ctx, list)
        return nowFav
    }

    /** 合并两份收藏：同键保留时间较晚的一条，缺的补上。 */
    fun mergeFavorites(remote: List<CetFavorite>, local: List<CetFavorite>): List<CetFavorite> {
        val map = LinkedHashMap<String, CetFavorite>()
        for (source in remote + local) {
            val fav = normalizeFavorite(source)
            val key = favoriteKey(fav)
            val existing = map[key]
            // Because the check is >=, a tie goes to the later source. Local comes after remote,
            // so local wins on equal times. A newer deleted mark also replaces an older live
            // entry.
            if (existing == null || fav.time >= existing.time) map[key] = fav
        }
        return map.values.toList()
    }

    /** 收藏的去重键：类型 + 空格 + 文本。 */
    fun favoriteKey(favorite: CetFavorite): String = "${normalizeFavorite(favorite).type} ${favorite.en}"

    /** 类型缺失或为空白时按 sentence 处理。 */
    fun normalizeFavorite(favorite: CetFavorite): CetFavorite {
        if (!favorite.type.isNullOrBlank()) return favorite
        return favorite.copy(type = "sentence")
    }
}
