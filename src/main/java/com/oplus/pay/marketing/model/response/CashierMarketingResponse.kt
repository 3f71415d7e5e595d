/*
 * Groups the cashier marketing sections. Every section is nullable except retentionPopup, which is
 * declared non-null.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class CashierMarketingResponse(
    val combineInfo: CombineOrderInfo?,
    val speakerInfo: SpeakerInfo?,
    val cashierFooter: CashierFooterInfo?,
    val cashierPayType: CashierPayTypeInfo?,
    val retentionPopup: MarketingResource
)
