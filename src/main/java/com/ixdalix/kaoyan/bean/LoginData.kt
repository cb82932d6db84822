/*
 * Login result where only accessToken is required; the other fields default to null.
 */
package com.ixdalix.kaoyan.bean

data class LoginData(
    val userId: Long? = null,
    val accessToken: String,
    val refreshToken: String? = null,
    val expiresTime: String? = null
)
