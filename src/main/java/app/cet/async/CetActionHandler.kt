/*
 * Runs one of four UI actions on a host activity, chosen by kind: kinds 0 and 1 take a string from
 * the payload list at the position passed as phase and reload, kind 2 copies a favorite to the
 * clipboard, and any other kind sets or clears a year filter. Each branch casts target to a
 * specific activity class, so kind must match the activity passed in.
 */
package app.cet.async

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import base.BaseActivity
import com.ixdalix.kaoyan.bean.CetFavorite
import com.ixdalix.kaoyan.ui.cet.CetHistoryActivity
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity

class CetActionHandler(private val target: BaseActivity, private val payload: Any?, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(phase: Any?) {
        when (kind) {
            0 -> (target as CetHistoryActivity).let { activity ->
                activity.selectedType = (payload as ArrayList<*>)[phase as Int] as String
                // Picking a new type always resets the page size to 30.
                activity.pageSize = 30
                activity.refreshContent()
            }
            1 -> (target as CetReviewActivity).let { activity ->
                activity.filterKind = (payload as ArrayList<*>)[phase as Int] as String
                activity.refreshList()
            }
            2 -> (target as CetReviewActivity).let { activity ->
                val favorite = payload as CetFavorite
                // A null or blank Chinese text copies only the English; otherwise en "abandon" and
                // zh "放弃" copy as "abandon\n放弃".
                val copyValue = if (favorite.zh.isNullOrBlank()) favorite.en else "${favorite.en}\n${favorite.zh}"
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("cet", copyValue))
                Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show()
            }
            else -> (target as CetTypeListActivity).let { activity ->
                val index = phase as Int
                // Position 0 clears the selection; the rest are offset by one into the list.
                activity.selectedYear = if (index == 0) null else (payload as List<*>)[index - 1] as String
                activity.applyYearFilter()
            }
        }
    }
}
