package com.ixdalix.kaoyan.bean

/**
 * Equality includes time and deleted, and no field here is ever null.
 */
data class CetFavorite(
    val passageId: String = "",
    val kind: String = "",
    val en: String = "",
    val zh: String = "",
    var time: Long = 0L,
    val type: String = "sentence",
    var deleted: Boolean = false
) {
    /**
     * The form the Java callers use (PassageAudioBar, FavoriteLongClickListener): Kotlin's
     * default-argument call, where a set bit i of mask takes parameter i's default.
     */
    constructor(
        passageId: String, kind: String, en: String, zh: String, time: Long, type: String?,
        deleted: Boolean, mask: Int, @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if (mask and 1 != 0) "" else passageId,
        if (mask and 2 != 0) "" else kind,
        if (mask and 4 != 0) "" else en,
        if (mask and 8 != 0) "" else zh,
        if (mask and 16 != 0) 0L else time,
        if (mask and 32 != 0 || type == null) "sentence" else type,
        if (mask and 64 != 0) false else deleted
    )

    /** Removal is a mark, not a drop: the record is kept, deleted and stamped now, so a sync spreads it. */
    fun markDeleted() {
        deleted = true
        time = System.currentTimeMillis()
    }
}
