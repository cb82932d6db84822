/*
 * Calls the API's fetchWithDelay with the given value and true, and returns the order-status
 * response.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.PayOrderStatusData
import com.ixdalix.kaoyan.util.AuthRepository

suspend fun timedFetch(delayMillis: Long): BaseResponse<PayOrderStatusData?> {
    return AuthRepository.getApiService().fetchWithDelay(delayMillis, true)
}
