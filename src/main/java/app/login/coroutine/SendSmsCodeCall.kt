package app.login.coroutine

import com.ixdalix.kaoyan.bean.SmsSendCodeRequest
import com.ixdalix.kaoyan.util.AuthRepository

/**
 * 发送验证码通信实现
 */
suspend fun sendSmsCodeCall(phone: String) =
    AuthRepository.getApiService().sendSmsCode(SmsSendCodeRequest(phone, 1))
