/*
 * Holds whether default pay is supported, its type, and the unsupported reason.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class DefaultPayInfo(
    val defaultPaySupported: String?,
    val defaultPayType: String?,
    val unsupportedReason: String?
)
