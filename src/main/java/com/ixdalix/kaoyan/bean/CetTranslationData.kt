/*
 * Groups translation content: topic, Chinese text, reference full text, segments, skill tip and
 * optional speech data.
 */
package com.ixdalix.kaoyan.bean

data class CetTranslationData(
    val speech: CetSpeech? = null,
    val translationId: String? = null,
    val topic: String? = null,
    val chineseText: String? = null,
    val referenceFullText: String? = null,
    val segments: List<CetTranslationSegment>? = null,
    val skillTip: String? = null,
)
