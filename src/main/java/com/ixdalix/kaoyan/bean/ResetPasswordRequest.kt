package com.ixdalix.kaoyan.bean

/**
 * 忘记密码重置请求体.
 */
data class ResetPasswordRequest(
    val mobile: String,
    val code: String,
    val password: String
)
