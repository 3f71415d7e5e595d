/*
 * Holds the same payment-types query fields without BizExt, and signs itself when constructed.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class V2PayTypesRequest(
    val processToken: String? = null,
    val originalAmount: String? = null,
    val countryCode: String? = null,
    val currencyCode: String? = null,
    val renewProductCode: String? = null,
    val paymentScene: String? = null,
    val paymentProductCode: String? = null,
    val tradeType: String? = null,
    val platform: String? = null
) : SignedRequest<V2PayTypesRequest>() {
    init {
        // Runs after every constructor property is assigned, so sign gets the final values; copy()
        // re-runs it too.
        sign(this)
    }
}
