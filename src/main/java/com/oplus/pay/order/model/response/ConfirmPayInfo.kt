/*
 * Holds a single payment request ID, which cannot be null.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class ConfirmPayInfo(
    val payReqId: String,
)
