/*
 * Immutable value holder with generated equals, hashCode and copy; IdentityVerifyRequest copies
 * all but countryCode.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
data class IdentityVerifyParam(
    val verifyScene: String,
    val processToken: String,
    val identityVerifyTicket: String,
    val platform: String,
    val countryCode: String,
)
