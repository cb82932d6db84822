package com.ixdalix.kaoyan.bean

/** 题目的一个选项 */
data class CetOption(
    val key: String? = null,
    val text: String? = null,
    val isCorrect: Boolean? = null
)
