/*
 * Fetches translation text for a passage id on the IO dispatcher. It then either hides the status
 * view and renders the text, or shows a status message built from the server's reply or the
 * exception.
 */
package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.ui.cet.TranslationActivity
import com.ixdalix.kaoyan.util.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadTranslation(activity: TranslationActivity, passageId: String) {
    try {
        val response = withContext(Dispatchers.IO) {
            AuthRepository.getApiService().getTranslationText(passageId)
        }
        val data = response.data
        // A success code alone is not enough; null data is treated as a failure.
        if (response.code == 0 && data != null) {
            activity.statusView.visibility = View.GONE
            activity.renderTranslation(data)
            return
        }
        val message = response.msg
        // Falls back to "code=" plus the code when the server sends no message.
        activity.setStatus("\u52a0\u8f7d\u5931\u8d25\uff1a" + (message ?: ("code=${response.code}")))
    } catch (e: CancellationException) {
        // Rethrowing cancellation keeps a cancelled load from showing a network-error status.
        throw e
    } catch (e: Exception) {
        activity.setStatus("\u7f51\u7edc\u5f02\u5e38\uff1a" + e.message)
    }
}
