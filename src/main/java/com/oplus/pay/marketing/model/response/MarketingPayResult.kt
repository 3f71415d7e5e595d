/*
 * Holds a pay result's marketing items; the list itself may be null.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingPayResult(
    val marketingList: List<MarketingPayResultItem>?
)
