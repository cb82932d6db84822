/*
 * Fetches the current user's profile through the shared API service, returning the unprocessed
 * response.
 */
package app.account.task

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.UserData
import com.ixdalix.kaoyan.util.AuthRepository

internal class UserInfoRequestTask {

    suspend fun invoke(): BaseResponse<UserData> {
        val apiService = AuthRepository.getApiService()
        return apiService.getUserInfo()
    }
}
