/*
 * Coin banner query inputs; resourceSites defaults to RECHARGE_BANNER when omitted.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

@Keep
class CoinBannerParam(
    val resourceSites: String = "RECHARGE_BANNER", val userToken: String,
    val countryCode: String
)
