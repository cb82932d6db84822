/*
 * Wraps an optional payload of type T with a code and message.
 */
package com.ixdalix.kaoyan.bean

data class BaseResponse<T>(
    val code: Int,
    val msg: String,
    val data: T? = null
)
