/*
 * Holds one audio item's ids, URL, timing values, subtitles and questions; all of them are
 * nullable.
 */
package com.ixdalix.kaoyan.bean

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor.
 */
data class CetListeningData(
    val audioId: String? = null,
    val paperId: String? = null,
    val sectionName: String? = null,
    val audioTitle: String? = null,
    val audioUrl: String? = null,
    val duration: Double? = null,
    val sectionStartTime: Double? = null,
    val sectionEndTime: Double? = null,
    val timingNote: String? = null,
    val subtitles: List<CetSubtitle>? = null,
    val questions: List<CetQuestion>? = null
)
