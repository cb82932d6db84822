/*
 * Answer analysis: located text with its translation, correct reason, wrong-option notes and a
 * skill tip.
 */
package com.ixdalix.kaoyan.bean

data class CetAnalysis(
    val locationText: String? = null,
    val locationTranslation: String? = null,
    val correctReason: String? = null,
    val wrongOptionAnalysis: List<CetWrongOption>? = null,
    val skillTip: String? = null
)
