package com.ixdalix.kaoyan.bean

/**
 * 发送短信验证码请求体.
 */
data class SmsSendCodeRequest(
    val mobile: String,
    val scene: Int
)
