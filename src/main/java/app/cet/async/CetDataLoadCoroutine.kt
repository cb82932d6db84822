/*
 * Suspends while CetSessionManager checks VIP status for the type list activity.
 */
package app.cet.async

import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity
import com.ixdalix.kaoyan.util.CetSessionManager

internal suspend fun loadCetData(activity: CetTypeListActivity) {
    CetSessionManager.checkVipStatus(activity)
}
