/*
 * Pairs an option with the reason it is wrong; both fields may be null.
 */
package com.ixdalix.kaoyan.bean

data class CetWrongOption(
    val option: String? = null,
    val reason: String? = null
)
