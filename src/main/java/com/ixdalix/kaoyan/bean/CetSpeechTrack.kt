/*
 * Pairs an optional url string with an optional list of CetSpeechClip entries.
 */
package com.ixdalix.kaoyan.bean

data class CetSpeechTrack(
    val url: String? = null,
    val clips: List<CetSpeechClip>? = null,
)
