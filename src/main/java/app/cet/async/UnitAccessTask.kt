/*
 * Runs the access check for one unit of a paper through CetSessionManager.checkAccess and acts on
 * the decision only while the activity is at least STARTED. Depending on the decision, it opens
 * the unit's passage, launches login, opens the VIP screen or shows a retry toast. UnitAccessTask
 * wraps the private extension so callers can run it as an object.
 */
package app.cet.async

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.ixdalix.kaoyan.bean.CetAccess
import com.ixdalix.kaoyan.bean.CetUnit
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity
import com.ixdalix.kaoyan.ui.cet.VipActivity
import com.ixdalix.kaoyan.ui.login.LoginActivity
import com.ixdalix.kaoyan.util.CetSessionManager
import com.ixdalix.kaoyan.util.AccessDecision
import com.ixdalix.kaoyan.util.ClearCacheTask
import com.ixdalix.kaoyan.util.ProviderFactory

private suspend fun PaperDetailActivity.unitAccessTask(pkg: CetAccess, unit: CetUnit) {
    try {
        val decision = CetSessionManager.checkAccess(
            pkg,
            ProviderFactory(this, 0) as () -> String?,
            ProviderFactory(this, 1) as () -> Boolean,
            ClearCacheTask(this),
        )
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        when (decision) {
            AccessDecision.ALLOW -> {
                // Without a passageId the ALLOW case does nothing; a missing kind defaults to
                // "reading" and a missing title to empty.
                unit.passageId?.let {
                    CetSessionManager.openPassage(
                        this, it, unit.kind ?: "reading",
                        unit.title ?: "",
                    )
                }
            }
            AccessDecision.NEED_LOGIN -> {
                selectedUnit = unit
                loginLauncher.launch(Intent(this, LoginActivity::class.java))
            }
            AccessDecision.NEED_VIP -> startActivity(Intent(this, VipActivity::class.java))
            AccessDecision.RETRY -> {
                Toast.makeText(this, "暂时无法确认会员状态，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    } finally {
        // Runs on success, early return or exception; exceptions are not caught here and reach the
        // caller of run after busy is reset.
        busy = false
    }
}

/** The access check of one unit of a paper, as PaperDetailActivity.startUnitAccess runs it. */
class UnitAccessTask(
    private val activity: PaperDetailActivity,
    private val access: CetAccess,
    private val unit: CetUnit,
) {
    suspend fun run() = activity.unitAccessTask(access, unit)
}
