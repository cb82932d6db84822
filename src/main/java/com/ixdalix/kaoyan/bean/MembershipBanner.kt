/*
 * Holds one membership banner's optional server fields and picks which of its three image fields
 * to display.
 */
package com.ixdalix.kaoyan.bean

/**
 * 会员 Banner.
 */
data class MembershipBanner(
    val id: Long? = null,
    val title: String? = null,
    val imageUrl: String? = null,
    val image: String? = null,
    val bannerUrl: String? = null,
    val jumpType: String? = null,
    val jumpBookId: Long? = null,
    val sort: Int? = null,
    val enabled: Boolean? = null
) {
    /**
     * Takes the first non-null of imageUrl, image, bannerUrl; a blank but non-null imageUrl still
     * wins, and all null gives null.
     */
    val displayImageUrl: String?
        get() = imageUrl ?: image ?: bannerUrl
}
