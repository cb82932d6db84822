/*
 * Fetches a CET matching plan by key on the IO dispatcher, then renders it or shows a status
 * message.
 */
package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.ui.cet.MatchingActivity
import com.ixdalix.kaoyan.util.AuthRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MatchingActivity.loadMatchingCoroutine(matchingKey: String) {
    try {
        val resp = withContext(Dispatchers.IO) { AuthRepository.getApiService().getCetMatchingPlan(matchingKey) }
        val data = resp.data
        // Success needs code 0 and non-null data; otherwise msg is shown, or "code=5" for a
        // response with code 5 and no msg.
        if (resp.code == 0 && data != null) {
            status.visibility = View.GONE
            renderMatching(data)
        } else {
            showStatus("加载失败：${resp.msg ?: "code=${resp.code}"}")
        }
    } catch (e: CancellationException) {
        // Rethrown so the generic catch below does not swallow cancellation.
        throw e
    } catch (e: Exception) {
        showStatus("网络异常：${e.message}")
    }
}
