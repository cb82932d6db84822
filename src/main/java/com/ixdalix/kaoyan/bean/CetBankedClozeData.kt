/*
 * Holds a banked cloze passage with its text, translation, sentences, word bank, blanks,
 * distractors and skill tip; every field defaults to null.
 */
package com.ixdalix.kaoyan.bean

data class CetBankedClozeData(
    val speech: CetSpeech? = null,
    val passageId: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val passageText: String? = null,
    val passageTranslation: String? = null,
    val sentences: List<CetClozeSentence>? = null,
    val wordBank: List<CetWordBankItem>? = null,
    val blanks: List<CetBlank>? = null,
    val distractors: List<String>? = null,
    val skillTip: String? = null
)
