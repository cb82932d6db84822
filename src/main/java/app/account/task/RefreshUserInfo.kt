/*
 * Updates the avatar screen after an upload. It shows the new URL in the preview at once, then
 * fetches the user on the IO dispatcher, storing it only when the answer has code 0 and data.
 */
package app.account.task

import account.LoadAvatarTask
import com.ixdalix.kaoyan.KaoyanApplication
import com.ixdalix.kaoyan.ui.me.ChangeAvatarActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After an avatar upload (AvatarCropCallback): the preview shows the new avatar, and the cached user
 * is reloaded from the server. A failed reload keeps the cached user, which already has the new
 * avatar.
 */
suspend fun refreshUserInfo(activity: ChangeAvatarActivity, avatarUrl: String) {
    // This runs before the switch to IO, so the caller must be on the main thread for Glide.
    LoadAvatarTask.load(activity, avatarUrl)
    try {
        val response = withContext(Dispatchers.IO) { UserInfoRequestTask().invoke() }
        val user = response.data
        if (response.code == 0 && user != null) {
            KaoyanApplication.currentUser = user
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
    }
}
