package com.ixdalix.kaoyan.bean

/**
 * 修改密码请求体.
 */
data class UpdatePasswordRequest(
    val password: String
)
