package com.ixdalix.kaoyan.bean

/** 套卷完整数据 */
data class CetPaperData(
    val paperId: String? = null,
    val title: String? = null,
    val examType: String? = null,
    val units: List<CetUnit>? = null,
    val defaultAccess: CetAccess? = null
)
