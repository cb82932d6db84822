/*
 * Holds a keyed word-bank entry with word, phonetic, pos and meaning, each defaulting to null.
 */
package com.ixdalix.kaoyan.bean

data class CetWordBankItem(
    val key: String? = null,
    val word: String? = null,
    val phonetic: String? = null,
    val pos: String? = null,
    val meaning: String? = null
)
