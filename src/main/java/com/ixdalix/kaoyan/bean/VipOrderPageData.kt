/*
 * One page of VIP orders; total is stored apart from list, not derived from its size.
 */
package com.ixdalix.kaoyan.bean

data class VipOrderPageData(
    val list: List<VipOrderItem> = emptyList(),
    val total: Long = 0
)
