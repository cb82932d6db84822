package app.login.coroutine

import com.ixdalix.kaoyan.bean.ResetPasswordRequest
import com.ixdalix.kaoyan.util.AuthRepository

/**
 * 重置密码通信实现
 */
suspend fun resetPasswordCall(phone: String, code: String, newPassword: String) =
    AuthRepository.getApiService().resetPassword(ResetPasswordRequest(phone, code, newPassword))
