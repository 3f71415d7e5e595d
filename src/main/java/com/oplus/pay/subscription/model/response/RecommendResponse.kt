/*
 * Groups three nullable strings, payType, paymentCode and redPoint, with data-class equality and
 * copy.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class RecommendResponse(
    val payType: String?,
    val paymentCode: String?,
    val redPoint: String?
)
