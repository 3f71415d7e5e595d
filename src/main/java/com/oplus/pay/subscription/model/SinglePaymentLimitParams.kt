/*
 * Bundles a single-payment-limit request; countryCode is its only non-null field.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class SinglePaymentLimitParams(
    val countryCode: String,
    val token: String?,
    val bindId: String?,
    val singlePaymentLimit: String?,
    val authInfo: SinglePaymentLimitAuthInfo?,
)
