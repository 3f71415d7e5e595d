/*
 * Process token with payment product and scene, both null by default; countryCode defaults to
 * empty.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

@Keep
class MarketingMessageParam(
    val processToken: String?,
    val paymentProductCode: String? = null,
    val paymentScene: String? = null,
    val countryCode: String = ""
)
