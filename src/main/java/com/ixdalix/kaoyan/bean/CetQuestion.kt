/*
 * Holds one numbered question with its stem, options, answer, analysis and location sentence IDs;
 * every field is nullable.
 */
package com.ixdalix.kaoyan.bean

data class CetQuestion(
    val questionId: String? = null,
    val questionNo: Int? = null,
    val stem: String? = null,
    val options: List<CetOption>? = null,
    val answer: String? = null,
    val locationSentenceIds: List<String>? = null,
    val analysis: CetAnalysis? = null
)
