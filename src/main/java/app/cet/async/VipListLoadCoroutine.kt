/*
 * Loads VIP plans off the main thread, shows either the plan list or an error, then refreshes the
 * pay button.
 */
package app.cet.async

import androidx.lifecycle.lifecycleScope
import com.ixdalix.kaoyan.ui.cet.VipActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun VipActivity.loadVipListCoroutine() {
        lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { loadVipInfo() }
                // A null list counts as empty, so a zero code with no plans still shows the error.
                val list = response.data ?: emptyList()
                if (response.code == 0 && list.isNotEmpty()) showPlans(list) else showPlanError()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showPlanError()
            } finally {
                loading = false
                updatePayButton()
            }
        }
    }
