/*
 * Wraps a list of currency rate entries returned together.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class ExChangeResponse(
    val exchangeRateList: List<ExChangeData>
)
