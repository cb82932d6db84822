package com.ixdalix.kaoyan.bean

/**
 * 短信验证码登录请求体.
 */
data class SmsLoginRequest(
    val mobile: String,
    val code: String
)
