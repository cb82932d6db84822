/*
 * Carries profile changes; each field defaults to null, so callers may set any subset.
 */
package com.ixdalix.kaoyan.bean

data class UserUpdateRequest(
    val nickname: String? = null,
    val avatar: String? = null,
    val sex: Int? = null
)
