/*
 * Mutable, serializable record pairing a pay token with country, partner and order.
 */
package com.oplus.pay.mba.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PayInfoBean(
    var token: String,
    var countryCode: String,
    var partnerOrder: String,
    var partnerId: String
) : Serializable
