/*
 * Runs the logout request on the IO dispatcher, then hides the loading indicator and either logs
 * out and closes the activity or shows the server message. Cancellation is rethrown; any other
 * failure, in the request or the UI steps, hides loading and shows a failure toast.
 */
package app.account.task

import android.widget.Toast
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogoutTask(
    private val activity: AccountInfoActivity
) {

    suspend fun invoke() {
        try {
            val response = withContext(Dispatchers.IO) {
                LogoutRequestTask().invoke()
            }
            try {
                activity.hideLoading()
                if (response.code == 0) {
                    activity.logout()
                    Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    // A blank server message falls back to the fixed failure text.
                    Toast.makeText(activity, response.msg.ifBlank { "注销失败" }, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                activity.hideLoading()
                Toast.makeText(activity, "注销失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            activity.hideLoading()
            Toast.makeText(activity, "注销失败", Toast.LENGTH_SHORT).show()
        }
    }
}
