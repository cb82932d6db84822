/*
 * Pairs an answer choice's key with its text for saved mistakes.
 */
package com.ixdalix.kaoyan.bean

data class CetMistakeOpt(
    val key: String = "",
    val text: String = ""
)
