/*
 * Pairs buy-place and combined-order info; neither field may be null.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingInfo(
    val buyPlaceInfo: BuyPlaceInfo,
    val combineOrderInfo: CombineOrderInfo
)
