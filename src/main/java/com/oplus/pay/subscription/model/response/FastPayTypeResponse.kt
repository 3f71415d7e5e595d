/*
 * Carries the fast-pay value, default pay type and unsupported reason, each of which may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class FastPayTypeResponse(
    val fastPay: String?,
    val defaultPayType: String?,
    val unsupportedReason: String?
)
