/*
 * Pairs a source and destination currency with their rate, stored as text.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class ExchangeRate (
     var srcCurrency: String? = null,
     var dstCurrency: String? = null,
     var srcToDstRate: String? = null
)
