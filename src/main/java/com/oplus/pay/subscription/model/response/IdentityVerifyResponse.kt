/*
 * Wraps a success flag with nullable data and error parts; nothing here ties which part is set to
 * the flag.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class IdentityVerifyResponse(
    val success: Boolean,
    val data: IdentityVerifyData?,
    val error: IdentityVerifyError?
)
