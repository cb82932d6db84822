/*
 * Holds one vocabulary entry with phonetic, pos, general meaning, in-context meaning, phrase and
 * level, each optional.
 */
package com.ixdalix.kaoyan.bean

data class CetWord(
    val word: String? = null,
    val phonetic: String? = null,
    val pos: String? = null,
    val meaning: String? = null,
    val contextMeaning: String? = null,
    val phrase: String? = null,
    val level: String? = null
)
