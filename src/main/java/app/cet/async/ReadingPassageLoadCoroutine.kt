/*
 * Fetches a reading passage for a level on the IO dispatcher. It then either hides the status view
 * and shows the passage, or shows a status message.
 */
package app.cet.async

import com.ixdalix.kaoyan.ui.cet.ReadingActivity
import com.ixdalix.kaoyan.util.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadReadingPassage(activity: ReadingActivity, level: String) {
    try {
        val response = withContext(Dispatchers.IO) {
            AuthRepository.getApiService().getReadingPassage(level)
        }
        val data = response.data
        // Both code 0 and non-null data are required; code 0 with null data falls through to the
        // failure message.
        if (response.code == 0 && data != null) {
            activity.status.visibility = 8
            activity.showPassage(data)
            return
        }
        val message = response.msg
        // Uses the server's message if present, otherwise the code itself, so code 500 gives
        // "code=500".
        activity.showStatus("\u52a0\u8f7d\u5931\u8d25\uff1a" + (message ?: ("code=${response.code}")))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // A null exception message is concatenated as the text "null".
        activity.showStatus("\u7f51\u7edc\u5f02\u5e38\uff1a" + e.message)
    }
}
