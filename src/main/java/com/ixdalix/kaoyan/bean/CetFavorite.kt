package com.ixdalix.kaoyan.bean

/**
 * Equality includes time and deleted, and no field here is ever null.
 */
data class CetFavorite(
    val passageId: String = "",
    val kind: String = "",
    val en: String = "",
    val zh: String = "",
    val time: Long = 0L,
    val type: String = "sentence",
    val deleted: Boolean = false
)
