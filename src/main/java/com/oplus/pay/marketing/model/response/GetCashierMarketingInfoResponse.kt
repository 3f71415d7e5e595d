/*
 * Gson maps the JSON key marketingInfos onto items, which stays null when the key is absent.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GetCashierMarketingInfoResponse(
    @SerializedName("marketingInfos")
    val items: List<MarketingInfoItem>?
)
