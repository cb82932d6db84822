/*
 * Holds one VIP plan's fields as an immutable value, with generated equality and copy.
 */
package com.ixdalix.kaoyan.bean

/**
 * Omitted fields default to null, except alipayPayVisible (true) and wechatPayVisible (false).
 */
data class VipPlan(
    val id: Long? = null,
    val type: String? = null,
    val name: String? = null,
    val price: Int? = null,
    val originalPrice: Int? = null,
    val discountText: String? = null,
    val months: Int? = null,
    val recommended: Boolean? = null,
    val alipayPayVisible: Boolean? = true,
    val wechatPayVisible: Boolean? = false
)
