/*
 * Describes one labelled paragraph with its main idea, text and translation.
 */
package com.ixdalix.kaoyan.bean

data class CetMatchingParagraph(
    val paragraphLabel: String? = null,
    val mainIdea: String? = null,
    val text: String? = null,
    val translation: String? = null
)
