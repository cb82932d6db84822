package com.ixdalix.kaoyan.bean

/**
 * 订单状态查询返回.
 */
data class PayOrderStatusData(
    val id: Long? = null,
    val status: Int? = null
)
