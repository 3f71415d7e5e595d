/*
 * Same shape as MarketLogoInfo but carries marketText instead of content; only paymentCode is
 * mutable.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketTextInfo(
    val styleCode: String?, // 样式编码
    var paymentCode: String?,
    val marketText: String?,
    val trackId: String?
)
