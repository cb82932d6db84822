/*
 * True only if the first 100 VIP orders contain this pay order with membership activated.
 */
package app.cet.async

import com.ixdalix.kaoyan.util.AuthRepository

suspend fun checkMembership(payOrderId: Long): Boolean {
    val response = AuthRepository.getApiService().getVipOrders(1, 100)
    if (response.code != 0) return false
    return response.data?.list.orEmpty().any { it.payOrderId == payOrderId && it.membershipActivated }
}
