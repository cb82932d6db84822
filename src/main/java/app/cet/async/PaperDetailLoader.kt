/*
 * Loads a paper on the IO dispatcher, then, back on the caller's dispatcher, stores it in
 * paperData, sets the title and shows its units. A nonzero code, null data or any non-cancellation
 * exception appends a caption to box instead. Cancellation is rethrown so the coroutine stops.
 */
package app.cet.async

import com.ixdalix.kaoyan.R
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity

private suspend fun PaperDetailActivity.paperDetailLoader(id: String) {
    try {
        val response = kotlinx.coroutines.withContext(
            kotlinx.coroutines.Dispatchers.IO
        ) { fetchPaperPrompt(id) }
        val data = response.data
        if (response.code != 0 || data == null) {
            box.addView(
                ThemeViews.createCaption(
                    this, "加载失败：" + response.msg,
                )
            )
            return
        }
        paperData = data
        val titleText = findViewById<android.widget.TextView>(R.id.cet_paper_title_text)
        titleText.text = data.title ?: "套卷详情"
        showUnits(data.units ?: emptyList())
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        box.addView(
            ThemeViews.createCaption(this, "网络异常：" + e.message)
        )
    }
}
