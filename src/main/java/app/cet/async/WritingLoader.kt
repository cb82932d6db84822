/*
 * Loads a writing prompt on the IO dispatcher and renders it after hiding the status view. On a
 * failed response or exception it shows a status message, using the code when msg is null.
 * Cancellation is rethrown.
 */
package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.ui.cet.WritingActivity

suspend fun WritingActivity.writingLoader(id: String) {
    try {
        val response = kotlinx.coroutines.withContext(
            kotlinx.coroutines.Dispatchers.IO
        ) { fetchWritingPrompt(id) }
        val data = response.data
        if (response.code != 0 || data == null) {
            showStatus("加载失败：" + (response.msg ?: "code=" + response.code))
            return
        }
        status.setVisibility(View.GONE)
        renderPrompt(data)
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        showStatus("网络异常：" + e.message)
    }
}
