/*
 * Holds source and target currencies and their rate, kept as a String.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
data class PayExchangeRate(
    var srcCurrency     : String?,
    var dstCurrency     : String?,
    var srcToDstRate    : String?
)
