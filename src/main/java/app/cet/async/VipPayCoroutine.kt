/*
 * Runs the VIP purchase: it creates an order, fetches payment info for it, launches payWithAlipay,
 * then branches on the returned result status. Each error before or during payment ends as a short
 * toast, and the pay button is unblocked afterwards.
 */
package app.cet.async

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ixdalix.kaoyan.ui.cet.VipActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun VipActivity.payForCoroutine(productId: Long) {
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { requestVipOrder(productId) }
                // A nonzero code becomes an exception, so the catch below shows its message; a
                // blank msg falls back to the fixed text.
                if (resp.code != 0) throw IllegalStateException(resp.msg.takeIf { it.isNotBlank() } ?: "创建订单失败")
                val payOrderId = resp.data?.payOrderId ?: throw IllegalStateException("订单信息不完整，请稍后重试")
                payButton.text = "正在打开支付宝…"
                val payInfo = withContext(Dispatchers.IO) { requestAlipayOrder(payOrderId) }
                val result = PayStatusPoller.payWithAlipay(this@payForCoroutine, payInfo)
                // A missing resultStatus key falls through to the else branch.
                when (result["resultStatus"]) {
                    "9000", "8000" -> confirmPayment(payOrderId)
                    "6001" -> Toast.makeText(this@payForCoroutine, "已取消支付，可在订单中继续支付", Toast.LENGTH_SHORT).show()
                    else -> {
                        val memo = result["memo"] ?: ""
                        Toast.makeText(this@payForCoroutine, memo.takeIf { it.isNotBlank() } ?: "支付未完成，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toast.makeText(this@payForCoroutine, e.message.takeIf { !it.isNullOrBlank() } ?: "网络开小差了，请稍后重试", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure or cancellation, so a later tap is not left blocked.
                payBlocked = false
                updatePayButton()
            }
        }
    }
