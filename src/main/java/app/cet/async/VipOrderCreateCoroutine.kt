/*
 * Suspends on the shared API service to create a VIP order for one product, wrapping its id in the
 * request body.
 */
package app.cet.async

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.VipOrderCreateData
import com.ixdalix.kaoyan.bean.VipOrderCreateRequest
import com.ixdalix.kaoyan.util.AuthRepository

suspend fun requestVipOrder(productId: Long): BaseResponse<VipOrderCreateData> =
        AuthRepository.getApiService().createVipOrder(VipOrderCreateRequest(productId))
