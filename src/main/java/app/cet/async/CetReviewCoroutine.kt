/*
 * Syncs CET data, then refreshes the review list, or redirects to login when no token is stored.
 */
package app.cet.async

import app.session.SessionManager
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity
import com.ixdalix.kaoyan.util.CetSync

suspend fun CetReviewActivity.cetReviewCoroutine() {
    try {
        CetSync.sync(this)
    } finally {
        // Reset in finally, so a sync that throws still clears the flag.
        syncing = false
    }
    if (!isFinishing && !isDestroyed) {
        val session = SessionManager.getInstance(this).getToken()
        if (session.isNullOrBlank()) {
            redirectToLogin()
        } else {
            refreshList()
        }
    }
}
