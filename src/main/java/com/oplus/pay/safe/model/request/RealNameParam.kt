/*
 * Bundles a nullable ticket number, which has no default, with an optional app id and business id.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep

@Keep
data class RealNameParam(
    val ticketNo: String?,
    val appId: String? = null,
    val businessId: String? = null
)
