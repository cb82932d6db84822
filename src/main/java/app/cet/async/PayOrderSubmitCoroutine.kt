/*
 * Asks the API for an Alipay app order for one product and returns the order string only after
 * several checks pass. The response code must be 0, data must be present, the display mode must be
 * "app" with non-blank content, and the order's app_id must equal AlipayConfig.appId(). Each
 * failed check throws IllegalStateException with a message for the user.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.PayOrderSubmitRequest
import com.ixdalix.kaoyan.util.AuthRepository
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import pay.AlipayConfig

suspend fun requestAlipayOrder(productId: Long): String {
    val response = AuthRepository.getApiService().submitPayOrder(
        PayOrderSubmitRequest(id = productId, channelCode = "alipay_app")
    )
    if (response.code != 0) {
        // A blank server message falls back to the fixed text.
        throw IllegalStateException(response.msg.ifBlank { "获取支付宝订单失败" })
    }
    val data = response.data ?: throw IllegalStateException("支付宝订单信息不完整")
    if (data.displayMode != "app" || data.displayContent.isNullOrBlank()) {
        throw IllegalStateException("当前支付渠道暂不可用")
    }
    if (!containsAlipayAppId(data.displayContent, AlipayConfig.appId())) {
        throw IllegalStateException("支付宝应用配置不一致，请联系管理员")
    }
    return data.displayContent
}

// Parses the "key=value&..." order string and compares its app_id with the configured one.
private fun containsAlipayAppId(orderInfo: String, appId: String): Boolean {
    // A blank configured id never matches, so the order is rejected.
    if (appId.isBlank()) return false
    val params = orderInfo.split("&").mapNotNull { part ->
        val separator = part.indexOf('=')
        // Parts with no '=' or an empty key are dropped.
        if (separator > 0) {
            val key = part.substring(0, separator)
            // The value is decoded after splitting, so an encoded '&' stays inside it; for example
            // %22abc%22 becomes abc.
            val value = URLDecoder.decode(part.substring(separator + 1).trim(), StandardCharsets.UTF_8.name())
                .trim('"')
            key to value
        } else {
            null
        }
    }.toMap()
    // If app_id appears more than once, toMap keeps the last value.
    return params["app_id"] == appId
}
