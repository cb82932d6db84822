/*
 * Resets the password with an SMS code; on success it fills the phone field, switches to password
 * login and closes the dialog.
 */
package app.login.coroutine

import android.app.Dialog
import android.widget.Toast
import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.login.LoginActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 重置密码协程执行流程。
 *
 */
suspend fun LoginActivity.resetPasswordFlow(phone: String, dialog: Dialog, code: String, newPassword: String) {
    try {
        val response = withContext(Dispatchers.IO) { resetPasswordCall(phone, code, newPassword) }
        // Success needs code 0 and data exactly true; null or false data counts as failure and
        // shows the server msg.
        if (response.code == 0 && response.data == true) {
            this.binding.phoneInput.setText(phone)
            setLoginMode(LoginMode.PASSWORD)
            dialog.dismiss()
            Toast.makeText(this, getString(R.string.reset_password_success), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, response.msg, Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other exception leaves the dialog open and shows a generic failure toast.
        e.printStackTrace()
        Toast.makeText(this, getString(R.string.reset_password_failed), Toast.LENGTH_SHORT).show()
    }
}
