/*
 * Wraps a single nullable string, bizParams, with no other fields.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingActionResponse(
    val bizParams: String?
)
