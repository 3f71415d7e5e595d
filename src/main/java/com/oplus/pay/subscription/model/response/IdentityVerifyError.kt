/*
 * Holds the error part of an identity verification response as non-null code and message strings.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class IdentityVerifyError(
    val code: String,
    val message: String
)
