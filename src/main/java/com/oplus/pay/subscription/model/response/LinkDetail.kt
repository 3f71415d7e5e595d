/*
 * Describes a link by its URL and type strings, with an optional package name.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class LinkDetail(
    val linkUrl: String,
    val linkType: String,
    val packageName: String?,
)
