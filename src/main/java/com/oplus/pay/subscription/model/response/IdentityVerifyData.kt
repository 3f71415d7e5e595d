/*
 * Carries the single boolean result of an identity verification as the response's data part.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class IdentityVerifyData(
    val identityVerifyResult: Boolean
)
