/*
 * Models a passage paragraph with its number, main idea and sentences; every field is nullable.
 */
package com.ixdalix.kaoyan.bean

data class CetParagraph(
    val paragraphId: String? = null,
    val paragraphNo: Int? = null,
    val mainIdea: String? = null,
    val sentences: List<CetSentence>? = null
)
