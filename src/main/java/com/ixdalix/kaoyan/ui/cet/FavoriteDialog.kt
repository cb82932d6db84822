package com.ixdalix.kaoyan.ui.cet

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixdalix.kaoyan.bean.CetFavorite
import com.ixdalix.kaoyan.util.CetFavoriteStore

/**
 * Asks whether to add a sentence to the favourites (or take it out, when it is already in) and
 * toggles it in CetFavoriteStore: [en] is the English text it is kept under, [zh] its Chinese.
 * A sentence without English text can't be kept.
 */
class FavoriteDialog(
    context: Context,
    kind: String,
    zh: String,
    en: String?,
    passageId: String,
) : AlertDialog(context) {

    init {
        if (en.isNullOrBlank()) {
            setTitle("收藏")
            setMessage("该句暂无参考译文，无法收藏")
            setButton(BUTTON_NEGATIVE, "知道了") { _, _ -> }
        } else {
            val saved = CetFavoriteStore.containsFavorite(context, en, "sentence")
            setTitle(if (saved) "取消收藏" else "加入收藏")
            setMessage("$en\n\n$zh")
            setButton(BUTTON_POSITIVE, if (saved) "取消收藏" else "收藏") { _, _ ->
                val added = CetFavoriteStore.toggleFavorite(
                    context,
                    CetFavorite(passageId, kind, en, zh, System.currentTimeMillis(), "sentence", false),
                )
                Toast.makeText(context, if (added) "已收藏" else "已取消收藏", Toast.LENGTH_SHORT).show()
            }
            setButton(BUTTON_NEGATIVE, "取消") { _, _ -> }
        }
    }
}
