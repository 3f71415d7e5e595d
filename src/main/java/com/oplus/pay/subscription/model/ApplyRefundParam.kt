/*
 * Refund request parameters; countryCode is mutable so it can be set after construction.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class ApplyRefundParam(
    val processToken: String?,
    val payReqId: String?,
    val refundAmount: Long?,
    val refundReason: String?,
    var countryCode: String = ""
)
