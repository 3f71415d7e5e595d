/*
 * Groups one refund process's identifiers; countryCode defaults to an empty string and is never
 * null.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class RefundProcessParam(
    val processToken: String?,
    val payReqId: String?,
    val refundId: String?,
    var countryCode: String = "",
)
