/*
 * One-click login that falls back to SMS mode when the server rejects it or the call fails.
 */
package app.login.coroutine

import android.widget.Toast
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.login.LoginActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 一键登录协程执行流程。
 *
 */
suspend fun LoginActivity.oneClickLoginFlow(session: AuthSession, token: String) {
    try {
        try {
            val response = withContext(Dispatchers.IO) { oneClickLoginCall(token) }
            // A false result switches to SMS mode without a toast; only the exception path shows
            // one.
            if (!handleLoginResponse(response)) {
                setLoginMode(LoginMode.SMS)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            setLoginMode(LoginMode.SMS)
            Toast.makeText(this, getString(R.string.one_click_failed_fallback_sms), Toast.LENGTH_SHORT).show()
        }
    } finally {
        // The session is closed and loading is cleared on every exit, including cancellation.
        session.close()
        setLoading(false)
    }
}
