/*
 * Holds one banner's image URL, display position and URL to open; every field is nullable.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class Banner(
    val imgUrl: String?,
    val showPosition: String?,
    val openUrl: String?
)
