/*
 * Carries study records mostly as raw JSON strings, plus a nullable question count.
 */
package com.ixdalix.kaoyan.bean

data class CetStudyData(
    val mistakesJson: String? = null,
    val favoritesJson: String? = null,
    val studyDatesJson: String? = null,
    val questionCount: Int? = null,
    val progressJson: String? = null,
)
