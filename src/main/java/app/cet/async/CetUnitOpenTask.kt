/*
 * Checks access to one unit of a CetTypeListActivity and acts on the decision: it opens the
 * passage, starts login with the unit remembered on the activity, opens the VIP screen, or shows a
 * retry toast. `type` drives the check, while `access` is only stored for the login path. The
 * activity's accessRequested flag is cleared on every exit, including cancellation and exceptions.
 */
package app.cet.async

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.ixdalix.kaoyan.bean.CetAccess
import com.ixdalix.kaoyan.bean.CetUnit
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity
import com.ixdalix.kaoyan.ui.cet.VipActivity
import com.ixdalix.kaoyan.ui.login.LoginActivity
import com.ixdalix.kaoyan.util.AccessDecision
import com.ixdalix.kaoyan.util.CetSessionManager
import com.ixdalix.kaoyan.util.ClearCacheTask
import com.ixdalix.kaoyan.util.ProviderFactory

/**
 * 进入一个资源单元：先检查访问权限，再分发动作。结束后清掉正忙标记。
 */
suspend fun openCetUnit(
    activity: CetTypeListActivity,
    type: CetAccess,
    unit: CetUnit,
    access: CetAccess,
) {
    try {
        val decision = CetSessionManager.checkAccess(
            type,
            ProviderFactory(activity, 0) as () -> String?,
            ProviderFactory(activity, 1) as () -> Boolean,
            ClearCacheTask(activity),
        )
        // Results that arrive while the activity is below STARTED are dropped without navigating.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        when (decision) {
            AccessDecision.ALLOW -> {
                // With a null passageId, ALLOW does nothing. The kind defaults to "reading" and
                // the title to an empty string.
                unit.passageId?.let {
                    CetSessionManager.openPassage(activity, it, unit.kind ?: "reading", unit.title ?: "")
                }
            }

            AccessDecision.NEED_LOGIN -> {
                // Both fields are set before the launch, so they are already in place when a login
                // result arrives.
                activity.selectedUnit = unit
                activity.userAccess = access
                activity.resultLauncher.launch(Intent(activity, LoginActivity::class.java))
            }

            AccessDecision.NEED_VIP -> {
                activity.startActivity(Intent(activity, VipActivity::class.java))
            }

            AccessDecision.RETRY ->
                Toast.makeText(activity, "暂时无法确认会员状态，请重试", Toast.LENGTH_SHORT).show()
        }
    } finally {
        activity.accessRequested = false
    }
}
