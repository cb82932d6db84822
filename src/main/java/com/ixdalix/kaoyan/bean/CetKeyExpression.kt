/*
 * Groups chinese, english and explanation text, each nullable and defaulting to null.
 */
package com.ixdalix.kaoyan.bean

data class CetKeyExpression(
    val chinese: String? = null,
    val english: String? = null,
    val explanation: String? = null
)
