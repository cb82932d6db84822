/*
 * Login credentials, where both mobile and password are required non-null strings.
 */
package com.ixdalix.kaoyan.bean

data class LoginRequest(
    val mobile: String,
    val password: String
)
