/*
 * Builds an SMS code request from the phone and a fixed second argument and sends it through the
 * shared API service.
 */
package app.login.coroutine

import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.SmsSendCodeRequest
import com.ixdalix.kaoyan.util.AuthRepository

internal class SendSmsCodeTask(
    private val phone: String
) {

    suspend fun invoke(): BaseResponse<Any?> {
        val apiService = AuthRepository.getApiService()
        val request = SmsSendCodeRequest(phone, 4)
        return apiService.sendSmsCode(request)
    }
}
