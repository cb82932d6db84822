/*
 * Holds one numbered blank's answer data; every field is nullable and defaults to null.
 */
package com.ixdalix.kaoyan.bean

data class CetBlank(
    val blankNo: Int? = null,
    val answer: String? = null,
    val answerWord: String? = null,
    val requiredPos: String? = null,
    val analysis: String? = null
)
