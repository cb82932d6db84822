/*
 * Holds an access tier string and an ad string; both may be null.
 */
package com.ixdalix.kaoyan.bean

data class CetAccess(
    val tier: String? = null,
    val ad: String? = null
)
