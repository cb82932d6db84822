/*
 * Holds a user's profile; every field has a default, so none must be passed.
 */
package com.ixdalix.kaoyan.bean

data class UserData(
    val id: Long? = null,
    val nickname: String = "",
    val avatar: String = "",
    val mobile: String = "",
    val sex: Int? = null,
    val vip: Boolean? = null,
    val vipExpireTime: String? = null
)
