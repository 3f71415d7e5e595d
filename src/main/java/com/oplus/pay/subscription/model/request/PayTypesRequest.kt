/*
 * Signed request with six non-null constructor properties, all assigned before init calls sign; it
 * takes the values directly rather than a PayTypesParam.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class PayTypesRequest(
    val processToken: String,
    val paymentProductCode: String,
    val paymentScene: String,
    val countryCode: String,
    val currencyCode: String,
    val platform: String
) : SignedRequest<PayTypesRequest>() {
    init {
        sign(this)
    }
}
