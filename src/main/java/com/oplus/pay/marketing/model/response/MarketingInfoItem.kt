/*
 * Marketing message entry whose fields are all nullable, unlike MarketingBitResponse.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingInfoItem(
    val styleId: String?,
    val messageId: String?,
    val messageContent: String?
)
