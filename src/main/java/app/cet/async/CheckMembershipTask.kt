/*
 * Refreshes VIP status, then rebuilds the fragment only when its UI key has changed.
 */
package app.cet.async

import com.ixdalix.kaoyan.util.CetSessionManager

suspend fun MineFragment.checkMembershipTask() {
    val context = requireContext()
    CetSessionManager.checkVipStatus(context)
    if (lastCetUiKey != buildCetUiKey()) {
        rebuildContent(false)
    }
}
