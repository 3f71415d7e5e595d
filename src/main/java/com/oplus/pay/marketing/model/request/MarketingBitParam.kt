/*
 * Holds the process token and order with a BizExt; assetToken defaults to empty.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt

@Keep
class MarketingBitParam(
    val processToken: String,
    val partnerOrder: String,
    val assetToken: String = "",
    val bizExt: BizExt
)
