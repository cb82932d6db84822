/*
 * Submits a new password on the IO dispatcher and reports the outcome. Success needs both code 0
 * and data exactly true; only then is the dialog dismissed, otherwise it stays open with the
 * server message shown. Cancellation is rethrown, and any other exception hides loading and shows
 * the failure string.
 */
package app.account.task

import android.app.Dialog
import android.widget.Toast
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdatePasswordDialogTask(
    private val activity: AccountInfoActivity,
    private val dialog: Dialog,
    private val password: String
) {

    suspend fun invoke() {
        try {
            val response = withContext(Dispatchers.IO) {
                UpdatePasswordTask(password).invoke()
            }
            try {
                activity.hideLoading()
                // Because data is a nullable Boolean, code 0 with null or false data still counts
                // as failure.
                if (response.code == 0 && response.data == true) {
                    dialog.dismiss()
                    Toast.makeText(activity, activity.getString(R.string.password_update_success), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                activity.hideLoading()
                Toast.makeText(activity, activity.getString(R.string.password_update_failed), Toast.LENGTH_SHORT).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            activity.hideLoading()
            Toast.makeText(activity, activity.getString(R.string.password_update_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
