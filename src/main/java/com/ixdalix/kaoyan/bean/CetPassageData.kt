/*
 * Bundles a passage's speech, title, summary, paragraphs and questions; every field defaults to
 * null, so readers must null-check.
 */
package com.ixdalix.kaoyan.bean

data class CetPassageData(
    val speech: CetSpeech? = null,
    val passageId: String? = null,
    val paperId: String? = null,
    val questionType: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val paragraphs: List<CetParagraph>? = null,
    val questions: List<CetQuestion>? = null
)
