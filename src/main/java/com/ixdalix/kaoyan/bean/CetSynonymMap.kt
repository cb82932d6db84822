/*
 * Pairs a question word with a paragraph expression, both nullable strings.
 */
package com.ixdalix.kaoyan.bean

data class CetSynonymMap(
    val questionWord: String? = null,
    val paragraphExpression: String? = null,
)
