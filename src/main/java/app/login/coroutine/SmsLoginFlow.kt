/*
 * Logs in with phone and SMS code on the IO dispatcher and passes the response to
 * handleLoginResponse.
 */
package app.login.coroutine

import android.widget.Toast
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.login.LoginActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 验证码登录协程执行流程。
 *
 */
suspend fun LoginActivity.smsLoginFlow(phone: String, code: String) {
    try {
        val response = withContext(Dispatchers.IO) { smsLoginCall(phone, code) }
        handleLoginResponse(response)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any failure other than cancellation is logged and reported as a generic network error.
        e.printStackTrace()
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
    }
}
