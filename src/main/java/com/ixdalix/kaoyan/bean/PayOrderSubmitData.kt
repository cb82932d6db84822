package com.ixdalix.kaoyan.bean

/**
 * 提交支付返回.
 */
data class PayOrderSubmitData(
    val status: Int? = null,
    val displayMode: String? = null,
    val displayContent: String? = null
)
