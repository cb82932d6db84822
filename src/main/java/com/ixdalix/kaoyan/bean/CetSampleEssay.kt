/*
 * Holds a sample essay's title, word count and paragraphs; each field is nullable.
 */
package com.ixdalix.kaoyan.bean

data class CetSampleEssay(
    val title: String? = null,
    val wordCount: Int? = null,
    val paragraphs: List<CetWritingParagraph>? = null
)
