/*
 * Describes one unit tied to a passage by title, subtitle, kind, question range and access; every
 * field defaults to null.
 */
package com.ixdalix.kaoyan.bean

data class CetUnit(
    val unitId: String? = null,
    val passageId: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val kind: String? = null,
    val questionRange: String? = null,
    val access: CetAccess? = null
)
