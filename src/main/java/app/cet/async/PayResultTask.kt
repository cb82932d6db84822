/*
 * Pays for an order through Alipay and reports the outcome with a toast. The order string is
 * fetched on IO and handed to PayStatusPoller. For result status 9000 or 8000, the pay status is
 * polled to choose between the success, pending and closed messages. Whatever happens, the finally
 * block clears the paying flag, hides the progress view and reloads the orders.
 */
package app.cet.async

import android.view.View
import android.widget.Toast
import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun payResultTask(payOrderId: Long, activity: VipOrdersActivity) {
    try {
        val payString = withContext(Dispatchers.IO) { requestAlipayOrder(payOrderId) }
        val result = PayStatusPoller.payWithAlipay(activity, payString)
        when (result["resultStatus"]) {
            "9000", "8000" -> {
                when (PayStatusPoller.pollPayStatus(payOrderId, SettingCallback(9, activity))) {
                    ResultState.SUCCESS -> Toast.makeText(activity, "支付成功，会员权益已生效", Toast.LENGTH_SHORT).show()
                    ResultState.PENDING -> Toast.makeText(activity, "支付结果确认中，请稍后刷新", Toast.LENGTH_LONG).show()
                    ResultState.CLOSED -> Toast.makeText(activity, "订单已关闭", Toast.LENGTH_SHORT).show()
                }
            }
            "6001" -> Toast.makeText(activity, "已取消支付", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(activity, result["memo"].orEmpty().ifBlank { "支付未完成" }, Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown, but the finally block still resets the flags and reloads the
        // orders.
        throw e
    } catch (e: Exception) {
        Toast.makeText(activity, e.message.orEmpty().ifBlank { "支付失败，请稍后重试" }, Toast.LENGTH_SHORT).show()
    } finally {
        activity.paying = false
        activity.progress.visibility = View.GONE
        activity.loadOrders()
    }
}
