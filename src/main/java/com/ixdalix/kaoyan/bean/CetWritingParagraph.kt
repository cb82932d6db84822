/*
 * One paragraph: its number, main idea and sentences, each possibly null.
 */
package com.ixdalix.kaoyan.bean

data class CetWritingParagraph(
    val paragraphNo: Int? = null,
    val mainIdea: String? = null,
    val sentences: List<CetWritingSentence>? = null
)
