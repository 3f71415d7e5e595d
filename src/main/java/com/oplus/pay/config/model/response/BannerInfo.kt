/*
 * Wraps the list of banners, which may itself be null or empty.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class BannerInfo(
    val bannerList: List<Banner>?
)
