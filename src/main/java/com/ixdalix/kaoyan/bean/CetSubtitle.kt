/*
 * Describes one subtitle sentence with double timings, English text, its Chinese translation,
 * words and related question ids.
 */
package com.ixdalix.kaoyan.bean

/**
 * All fields default to null, so an instance can be built with no arguments.
 */
data class CetSubtitle(
    val subtitleId: String? = null,
    val sentenceNo: Int? = null,
    val startTime: Double? = null,
    val endTime: Double? = null,
    val englishText: String? = null,
    val chineseTranslation: String? = null,
    val words: List<CetWord>? = null,
    val relatedQuestionIds: List<String>? = null,
)
