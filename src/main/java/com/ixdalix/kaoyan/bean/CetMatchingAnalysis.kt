/*
 * Holds question and paragraph keywords, synonym mappings and a reason, each nullable.
 */
package com.ixdalix.kaoyan.bean

data class CetMatchingAnalysis(
    val questionKeywords: List<String>? = null,
    val paragraphKeywords: List<String>? = null,
    val synonymMapping: List<CetSynonymMap>? = null,
    val reason: String? = null
)
