/*
 * One sentence with its text, translation, a pattern and its meaning, substitute expressions, word
 * entries and grammar notes.
 */
package com.ixdalix.kaoyan.bean

data class CetWritingSentence(
    val sentenceId: String? = null,
    val sentenceNo: Int? = null,
    val englishText: String? = null,
    val chineseTranslation: String? = null,
    val usefulPattern: String? = null,
    val patternMeaning: String? = null,
    val replacementExpressions: List<String>? = null,
    val words: List<CetWord>? = null,
    val grammarAnalysis: String? = null
)
