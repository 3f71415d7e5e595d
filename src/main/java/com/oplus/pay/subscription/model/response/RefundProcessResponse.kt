/*
 * Is a plain class rather than a data class, so instances compare by identity and get no generated
 * copy or field-based toString, and all four fields are nullable strings.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class RefundProcessResponse(val refundStatus: String?,val payType: String?,val refundAmount:String?,val refundRequestTime:String?
)
