/*
 * Maps string keys to nullable CetSpeechTrack entries; the map may be null.
 */
package com.ixdalix.kaoyan.bean

data class CetSpeech(
    val voices: Map<String, CetSpeechTrack>? = null,
)
