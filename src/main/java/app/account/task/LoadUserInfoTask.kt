/*
 * Loads the user's profile off the main thread and pushes it into the account screen; a nonzero
 * code or missing data returns early and leaves the screen as it was.
 */
package app.account.task

import com.ixdalix.kaoyan.ui.me.AccountInfoActivity
import com.ixdalix.kaoyan.util.CetSessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadUserInfoTask(
    private val activity: AccountInfoActivity
) {

    suspend fun invoke() {
        try {
            val response = withContext(Dispatchers.IO) {
                UserInfoRequestTask().invoke()
            }
            if (response.code != 0) return
            val userData = response.data ?: return
            CetSessionManager.saveVipSession(activity, userData)
            activity.refreshVipState()
            // The label prefers the masked phone, then the nickname, then "--" when both are
            // blank.
            activity.binding.accountValue.text = AccountInfoActivity.maskPhone(userData.mobile).ifBlank { userData.nickname }.ifBlank { "--" }
            activity.avatarUrl = userData.avatar
            activity.loadAvatar(userData.avatar)
        } catch (_: Exception) {
        }
    }
}
