/*
 * Groups one passage's speech, titles, summary, paragraphs, questions and skill tip.
 */
package com.ixdalix.kaoyan.bean

/**
 * Every field defaults to null, so a caller must null-check each one before use.
 */
data class CetMatchingData(
    val speech: CetSpeech? = null,
    val passageId: String? = null,
    val title: String? = null,
    val passageTitle: String? = null,
    val summary: String? = null,
    val paragraphs: List<CetMatchingParagraph>? = null,
    val questions: List<CetMatchingQuestion>? = null,
    val skillTip: String? = null
)
