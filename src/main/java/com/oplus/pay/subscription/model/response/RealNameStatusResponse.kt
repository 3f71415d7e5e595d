/*
 * Wraps a single nullable status string, so readers must handle a missing value.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class RealNameStatusResponse(
    val status : String?
)
