/*
 * Requests an SMS code for the given phone on the IO dispatcher, then updates the login dialog. On
 * code 0 it shows a success toast and starts a countdown; otherwise it shows the server message.
 * Cancellation is rethrown; other failures show the send-failed toast.
 */
package app.login.coroutine

import android.widget.TextView
import android.widget.Toast
import com.ixdalix.kaoyan.R
import dialogs.DialogBinding
import com.ixdalix.kaoyan.ui.login.LoginActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendCodeCountdownTask(
    private val activity: LoginActivity,
    private val binding: DialogBinding,
    private val phone: String
) {

    suspend fun invoke() {
        try {
            val response = withContext(Dispatchers.IO) {
                SendSmsCodeTask(phone).invoke()
            }
            try {
                if (response.code == 0) {
                    Toast.makeText(activity, activity.getString(R.string.send_sms_code_success), Toast.LENGTH_SHORT).show()
                    // Any earlier countdown is cancelled first so a previous timer does not keep
                    // driving the button.
                    activity.countdown?.cancel()
                    binding.sendCodeButton.isEnabled = false
                    // The started timer is stored on the activity so the next successful send can
                    // cancel it.
                    activity.countdown = SmsCountdownTimer(binding, activity).start()
                } else {
                    Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(activity, activity.getString(R.string.send_sms_code_failed), Toast.LENGTH_SHORT).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(activity, activity.getString(R.string.send_sms_code_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
