package app.login.coroutine

import com.ixdalix.kaoyan.bean.LoginRequest
import com.ixdalix.kaoyan.util.AuthRepository

/**
 * 密码登录通信实现
 */
suspend fun passwordLoginCall(phone: String, password: String) =
    AuthRepository.getApiService().login(LoginRequest(phone, password))
