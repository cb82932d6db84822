package app.login.coroutine

import com.ixdalix.kaoyan.bean.SmsLoginRequest
import com.ixdalix.kaoyan.util.AuthRepository

/**
 * 验证码登录通信实现
 */
suspend fun smsLoginCall(phone: String, code: String) =
    AuthRepository.getApiService().smsLogin(SmsLoginRequest(phone, code))
