package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.ui.cet.WritingActivity

private suspend fun WritingActivity.writingLoader(id: String) {
    try {
        val response = kotlinx.coroutines.withContext(
            kotlinx.coroutines.Dispatchers.IO
        ) { fetchWritingPrompt(id) }
        val data = response.getData()
        // A nonzero code or missing data counts as failure; a null message falls back to showing
        // the code.
        if (response.getCode() != 0 || data == null) {
            showStatus("加载失败：" + (response.getMsg() ?: "code=" + response.getCode()))
            return
        }
        status.setVisibility(View.GONE)
        renderPrompt(data)
    } catch (e: Exception) {
        showStatus("网络异常：" + e.message)
    }
}
