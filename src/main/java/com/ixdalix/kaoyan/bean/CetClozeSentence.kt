/*
 * Pairs an en string with a zh string; both are nullable and default to null.
 */
package com.ixdalix.kaoyan.bean

data class CetClozeSentence(
    val en: String? = null,
    val zh: String? = null
)
