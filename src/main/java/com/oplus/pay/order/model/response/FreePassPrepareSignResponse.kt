/*
 * Nullable channel URL, return URL and package for preparing a signing.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class FreePassPrepareSignResponse(
    val channelUrl: String?,
    val returnUrl: String?,
    val channelPackageName: String?
)
