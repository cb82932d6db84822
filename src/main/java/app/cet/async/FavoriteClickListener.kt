package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.bean.CetFavorite
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity
import com.ixdalix.kaoyan.util.CetFavoriteStore

class FavoriteClickListener(
    private val activity: CetReviewActivity,
    private val favorite: CetFavorite,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Mode 0 opens the favorite's passage. Any other mode removes it (a deleted mark, kept for sync).
        when (mode) {
            0 -> {
                activity.loadAndPlay(favorite.passageId, favorite.kind)
            }

            else -> {
                val en = favorite.en
                val type = favorite.type
                val favorites = CetFavoriteStore.getFavorites(activity)
                // Compared with CetFavoriteStore.favoriteKey, so both must give the same "type en"
                // form.
                val key = "$type $en"
                val now = System.currentTimeMillis()
                val index = favorites.indexOfFirst { CetFavoriteStore.favoriteKey(it) == key }
                // A new word goes first; an existing entry is updated in place.
                val updated = if (index < 0) {
                    // A new entry keeps only the word, type, time and deleted mark. The other
                    // string fields are empty.
                    listOf(CetFavorite("", "", en, "", now, type, true)) + favorites
                } else {
                    favorites.toMutableList().also {
                        it[index] = it[index].copy(time = now, deleted = true)
                    }
                }
                CetFavoriteStore.saveFavorites(activity, updated)
                activity.refreshList()
            }
        }
    }
}
