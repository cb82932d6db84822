package com.ixdalix.kaoyan.bean

/**
 * 错题记录。
 */
data class CetMistake(
    val passageId: String = "",
    val kind: String = "",
    val questionNo: Int = 0,
    val stem: String = "",
    val myAnswer: String = "",
    val correctAnswer: String = "",
    var count: Int = 1,
    var lastTime: Long = 0,
    var mastered: Boolean = false,
    // 题目的全部选项 (key/text)
    val options: List<CetMistakeOpt> = emptyList(),
    // 正确选项文本
    val correctText: String = "",
    val analysis: String = ""
)
