/*
 * Loads one banked cloze by id in the activity's lifecycle scope, fetching on the IO dispatcher
 * and then either binding the data or showing an error in the status view.
 */
package app.cet.async

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun BankedClozeActivity.loadCoroutine(clozeId: String) {
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { fetchCloze(clozeId) }
                val data = resp.data
                if (resp.code != 0 || data == null) {
                    // With a null msg and code 3, the text ends in "code=3"; the status view stays
                    // visible because it is only hidden on success.
                    showStatus("加载失败：" + (resp.msg ?: "code=${resp.code}"))
                    return@launch
                }
                status.visibility = View.GONE
                bindData(data)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showStatus("网络异常：" + e.message)
            }
        }
    }
