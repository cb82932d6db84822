/*
 * Summarises one paper for list pages and derives a single list access level from its access mode
 * and default tier.
 */
package com.ixdalix.kaoyan.bean

/**
 * 四六级套卷摘要。
 */
data class CetPaperSummary(
    val paperId: String? = null,
    val title: String? = null,
    val examType: String? = null,
    val examDate: String? = null,
    val paperSet: String? = null,
    val unitCount: Int? = null,
    val questionCount: Int? = null,
    val defaultAccess: CetAccess? = null,
    // 整套访问策略
    val accessMode: String? = null
) {
    /** 套卷在列表页的访问等级: mixed 归到 "trial"; 默认访问等级为 vip 时归到 "vip"; 其余走免费。 */
    val listAccess: String
        get() = when {
            // Checked first, so a mixed paper whose default tier is vip still lists as trial.
            accessMode == "mixed" -> "trial"
            defaultAccess?.tier == "vip" -> "vip"
            else -> "free"
        }
}
