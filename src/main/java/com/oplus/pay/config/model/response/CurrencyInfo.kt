/*
 * Holds a unit conversion rate, kept as a nullable string.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class CurrencyInfo (

    var unitConvertRate: String? = null
)
