/*
 * Holds a nullable marketing logo entry; only paymentCode can be reassigned after construction.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketLogoInfo(
    val styleCode: String?, // 样式编码
    var paymentCode: String?,
    val content: String?,
    val trackId: String?
)
