/*
 * Wraps the password in an update request and sends it through the shared API service; the
 * response carries a nullable success flag.
 */
package app.account.task

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.UpdatePasswordRequest
import com.ixdalix.kaoyan.util.AuthRepository

internal class UpdatePasswordTask(
    private val password: String
) {

    suspend fun invoke(): BaseResponse<Boolean?> {
        val apiService = AuthRepository.getApiService()
        val request = UpdatePasswordRequest(password = password)
        return apiService.updatePassword(request)
    }
}
