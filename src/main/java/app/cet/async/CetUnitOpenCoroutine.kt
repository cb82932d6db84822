/*
 * Syncs through CetSync first and only then checks access to the chosen unit, so a failed sync
 * skips the check.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.CetAccess
import com.ixdalix.kaoyan.bean.CetUnit
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity
import com.ixdalix.kaoyan.util.CetSync

internal suspend fun openCetUnit(activity: CetTypeListActivity, unit: CetUnit, access: CetAccess) {
    CetSync.sync(activity)
    activity.checkUnitAccess(unit, access)
}
