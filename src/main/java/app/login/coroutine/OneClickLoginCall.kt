package app.login.coroutine

import com.ixdalix.kaoyan.bean.OneClickLoginRequest
import com.ixdalix.kaoyan.util.AuthRepository

/**
 * 一键登录通信实现
 */
suspend fun oneClickLoginCall(token: String) =
    AuthRepository.getApiService().oneClickLogin(OneClickLoginRequest(token))
