/*
 * Describes one VIP order with its plan, payment times and status; only id is required, the other
 * fields default to null and the three flags to false.
 */
package com.ixdalix.kaoyan.bean

data class VipOrderItem(
    val id: Long,
    val orderNo: String? = null,
    val payOrderId: Long? = null,
    val planName: String? = null,
    val planMonths: Int? = null,
    val payPrice: Int? = null,
    val status: Int? = null,
    val payChannelCode: String? = null,
    val createTime: String? = null,
    val payTime: String? = null,
    val payExpireTime: String? = null,
    val expired: Boolean = false,
    val canContinuePay: Boolean = false,
    val membershipActivated: Boolean = false
)
