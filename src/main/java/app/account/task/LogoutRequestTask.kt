/*
 * Sends the logout call through the shared API service and returns its raw response.
 */
package app.account.task

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.util.AuthRepository

internal class LogoutRequestTask {

    suspend fun invoke(): BaseResponse<Any?> {
        val apiService = AuthRepository.getApiService()
        return apiService.logout()
    }
}
