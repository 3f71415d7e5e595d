/*
 * Splits goods into a signed list and an unsigned list, either of which may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class SubscribeGoodsResponse(
    val signedGoodsList: List<SignedGoods>?,
    val unsignedGoodsList: List<UnsignedGoods>?
)
