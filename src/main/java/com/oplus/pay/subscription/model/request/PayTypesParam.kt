/*
 * Non-null holder for the six values PayTypesRequest also declares; nothing here converts one into
 * the other.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
class PayTypesParam(
    val processToken: String,
    val paymentProductCode: String,
    val paymentScene: String,
    val countryCode: String,
    val currencyCode: String,
    val platform: String
)
