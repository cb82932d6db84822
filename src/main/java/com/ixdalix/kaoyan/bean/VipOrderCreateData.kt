/*
 * Holds the ids and price of a created VIP order; every field may be null.
 */
package com.ixdalix.kaoyan.bean

data class VipOrderCreateData(
    val id: Long? = null,
    val payOrderId: Long? = null,
    val payPrice: Int? = null
)
