/*
 * Immutable holder for one marketing result entry; every field is nullable, so readers must handle
 * any absent value.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingPayResultItem(
    val resourceSite: String?,
    val styleCode: String?,
    val rightList: List<PayResultRight>?,
    val trackId: String?,
    val activityUrl: String?,
    val content: String?
)
