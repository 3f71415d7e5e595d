/*
 * Coin banner query that signs itself when built.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

import signing.SignedRequest

@Keep
data class CoinBannerRequest(
  val resourceSites: String, val userToken: String,
  val countryCode: String
) :
    SignedRequest<CoinBannerRequest>() {

    init {
        // Runs after all three properties are set.
        sign(this)
    }
}
