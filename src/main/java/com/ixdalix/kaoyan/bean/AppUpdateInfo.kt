/*
 * Describes an app update; default values mean no update, with every version and download field
 * null.
 */
package com.ixdalix.kaoyan.bean

data class AppUpdateInfo(
    val hasUpdate: Boolean = false,
    val forceUpdate: Boolean = false,
    val versionCode: Int? = null,
    val versionName: String? = null,
    val title: String? = null,
    val content: String? = null,
    val apkUrl: String? = null,
    val apkSize: Long? = null,
    val sha256: String? = null
)
