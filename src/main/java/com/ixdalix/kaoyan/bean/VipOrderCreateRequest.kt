/*
 * Requests a VIP order for one plan; planId has no default, so it is required.
 */
package com.ixdalix.kaoyan.bean

data class VipOrderCreateRequest(
    val planId: Long
)
