/*
 * Fetches VIP orders off the main thread and binds them to the activity, or clears the list and
 * shows an error text on failure.
 */
package app.cet.async

import android.view.View
import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadVipOrders(activity: VipOrdersActivity) {
    try {
        val response = withContext(Dispatchers.IO) { fetchOrderPage() }
        // A nonzero code becomes an exception, so the catch block shows its message, or a default
        // text when the message is blank.
        if (response.code != 0) error(response.msg.orEmpty().ifBlank { "获取订单失败" })
        val orders = response.data?.list.orEmpty()
        VipOrdersActivity.bindOrders(activity, orders)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        activity.listContainer.removeAllViews()
        activity.emptyView.text = e.message.orEmpty().ifBlank { "加载失败，请点击右上角重试" }
        activity.emptyView.visibility = View.VISIBLE
    } finally {
        activity.loading = false
        activity.progress.visibility = View.GONE
    }
}
