package com.ixdalix.kaoyan.bean

/**
 * 提交支付请求.
 */
data class PayOrderSubmitRequest(
    val id: Long,
    val channelCode: String
)
