/*
 * Feedback payload where type and content are required; the contact and device details default to
 * null.
 */
package com.ixdalix.kaoyan.bean

data class FeedbackCreateRequest(
    val type: String,
    val content: String,
    val contactMobile: String? = null,
    val appVersion: String? = null,
    val deviceBrand: String? = null,
    val deviceModel: String? = null,
    val osVersion: String? = null
)
