/*
 * Describes one numbered question with its stem, answer paragraph and analysis, all nullable.
 */
package com.ixdalix.kaoyan.bean

data class CetMatchingQuestion(
    val questionId: String? = null,
    val questionNo: Int? = null,
    val stem: String? = null,
    val answerParagraph: String? = null,
    val analysis: CetMatchingAnalysis? = null
)
