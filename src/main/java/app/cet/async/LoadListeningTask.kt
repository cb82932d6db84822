/*
 * Fetches listening data for a word on the IO dispatcher and shows it in the activity. A nonzero
 * code, missing data or a thrown exception ends in a status message instead.
 */
package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.ui.cet.ListeningActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadListening(activity: ListeningActivity, word: String) {
    try {
        val response = withContext(Dispatchers.IO) { fetchListening(word) }
        val data = response.data
        if (response.code != 0 || data == null) {
            activity.showStatus("加载失败：" + (response.msg ?: "code=" + response.code))
            return
        }
        activity.status.visibility = View.GONE
        activity.showListeningData(data)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Other exceptions are shown in the status view and not rethrown.
        activity.showStatus("网络异常：" + e.message)
    }
}
