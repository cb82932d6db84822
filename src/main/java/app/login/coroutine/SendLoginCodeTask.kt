/*
 * Requests a login SMS code off the main thread and then updates the login screen: a zero response
 * code shows a success toast and starts the resend countdown, while any other code or an exception
 * turns the send button back on and shows a toast. Cancellation is rethrown at both levels so the
 * coroutine still ends when its scope is cancelled.
 */
package app.login.coroutine

import android.widget.Toast
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.login.LoginActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the login code for phone and reports the result on activity. Every failure re-enables the
 * send button so the user can retry.
 */
internal class SendLoginCodeTask(
    private val activity: LoginActivity,
    private val phone: String
) {

    suspend fun invoke() {
        try {
            // 使用 IO 线程执行网络请求（在 IO 调度器中）
            val response = withContext(Dispatchers.IO) {
                // Only the request runs on Dispatchers.IO; invoke() resumes on the caller's
                // dispatcher for the UI work below.
                sendSmsCodeCall(phone)
            }
            // The inner handler covers the UI work after the request and the outer one covers the
            // request itself. Both show the same network message.
            try {
                if (response.code == 0) {
                    // 发送成功，更新 UI
                    Toast.makeText(activity, activity.getString(R.string.send_sms_code_success), Toast.LENGTH_SHORT).show()
                    // The countdown starts only when the code is 0.
                    LoginActivity.startCountdown(activity)
                } else {
                    // 发送失败，更新 UI
                    activity.binding.sendCodeButton.isEnabled = true
                    // A blank server message falls back to the generic failure text.
                    val errorMsg = response.msg.ifBlank { activity.getString(R.string.send_sms_code_failed) }
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: CancellationException) {
                // CancellationException is an Exception, so without this rethrow the broad catch
                // below would swallow cancellation and show a failure toast.
                throw e
            } catch (e: Exception) {
                // 处理异常，更新 UI
                activity.binding.sendCodeButton.isEnabled = true
                Toast.makeText(activity, "验证码发送失败，请检查网络后重试", Toast.LENGTH_SHORT).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            activity.binding.sendCodeButton.isEnabled = true
            Toast.makeText(activity, "验证码发送失败，请检查网络后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
