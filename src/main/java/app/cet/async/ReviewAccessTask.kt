/*
 * Decides whether the review screen may open a unit's passage. AccessChecker.checkAccess yields an
 * AccessDecision, and the four handled decisions map to opening the passage, a login redirect, the
 * VIP screen or a retry toast. Any other failure falls back on the stored session token. Results
 * are acted on only while the activity is at least STARTED. loading is cleared on every exit path,
 * including cancellation.
 */
package app.cet.async

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity
import com.ixdalix.kaoyan.ui.cet.VipActivity
import com.ixdalix.kaoyan.util.AccessChecker
import com.ixdalix.kaoyan.util.CetAccessCheckCoroutine
import com.ixdalix.kaoyan.util.CetPaperFetchCoroutine
import com.ixdalix.kaoyan.util.CetSessionManager
import com.ixdalix.kaoyan.util.AccessDecision
import com.ixdalix.kaoyan.util.ProviderFactory
import app.session.SessionManager
import kotlinx.coroutines.CancellationException

internal suspend fun CetReviewActivity.reviewAccessTask(unitId: String, unitKind: String) {
    try {
        val decision = AccessChecker.checkAccess(
            unitId,
            ProviderFactory(this, 2) as () -> String?,
            CetPaperFetchCoroutine(),
            CetAccessCheckCoroutine(this)
        )
        // The check suspends, so the activity may have stopped in the meantime; returning here
        // avoids starting screens or showing toasts from the background.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        when (decision) {
            AccessDecision.ALLOW -> {
                CetSessionManager.openPassage(this, unitId, unitKind)
            }
            AccessDecision.NEED_LOGIN -> redirectToLogin()
            AccessDecision.NEED_VIP -> startActivity(Intent(this, VipActivity::class.java))
            AccessDecision.RETRY -> {
                Toast.makeText(this, "暂时无法确认原文访问权限，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        // Without a stored token the user has to log in; otherwise ask for a retry.
        val token = SessionManager.getInstance(this).token
        if (token.isNullOrBlank()) {
            redirectToLogin()
        } else {
            Toast.makeText(this, "暂时无法确认原文访问权限，请重试", Toast.LENGTH_SHORT).show()
        }
    } finally {
        loading = false
    }
}
