/*
 * Holds one numbered sentence with its English text, Chinese translation, words, grammar analysis
 * and difficulty level; every field defaults to null.
 */
package com.ixdalix.kaoyan.bean

data class CetSentence(
    val sentenceId: String? = null,
    val sentenceNo: Int? = null,
    val englishText: String? = null,
    val chineseTranslation: String? = null,
    val words: List<CetWord>? = null,
    val grammarAnalysis: String? = null,
    val difficultyLevel: Int? = null
)
