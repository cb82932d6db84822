/*
 * Immutable value holding three nullable fields: one string, two longs.
 */
package com.ixdalix.kaoyan.bean

data class CetSpeechClip(
    val t: String? = null,
    val s: Long? = null,
    val e: Long? = null,
)
