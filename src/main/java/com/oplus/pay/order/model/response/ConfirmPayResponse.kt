/*
 * Response holder carrying one nullable payment request ID.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class ConfirmPayResponse(
    val payRequestId: String?,
)
