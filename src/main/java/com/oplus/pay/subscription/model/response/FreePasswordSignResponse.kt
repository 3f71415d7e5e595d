/*
 * Holds a contract code and a channel URL, both nullable; data class equality compares both.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class FreePasswordSignResponse(
    val contractCode: String?,
    val channelUrl: String?
)
