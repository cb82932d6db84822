package com.ixdalix.kaoyan.bean

/**
 * 一键登录请求体.
 */
data class OneClickLoginRequest(
    val token: String
)
