/*
 * Holds one numbered translation segment: Chinese source, reference English, key expressions and
 * common mistakes, each nullable.
 */
package com.ixdalix.kaoyan.bean

data class CetTranslationSegment(
    val segmentNo: Int? = null,
    val chinese: String? = null,
    val referenceEnglish: String? = null,
    val keyExpressions: List<CetKeyExpression>? = null,
    val commonMistakes: List<String>? = null
)
