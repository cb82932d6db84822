/*
 * Groups one writing task: prompt and its translation, tips, sample essay and speech, all optional
 * with null defaults.
 */
package com.ixdalix.kaoyan.bean

data class CetWritingData(
    val speech: CetSpeech? = null,
    val writingId: String? = null,
    val prompt: String? = null,
    val promptTranslation: String? = null,
    val writingTips: List<String>? = null,
    val sampleEssay: CetSampleEssay? = null
)
