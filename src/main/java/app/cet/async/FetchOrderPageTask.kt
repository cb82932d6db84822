/*
 * Requests the first page of up to 100 VIP orders.
 */
package app.cet.async

import com.ixdalix.kaoyan.util.AuthRepository

suspend fun fetchOrderPage() = AuthRepository.getApiService().getVipOrders(1, 100)
