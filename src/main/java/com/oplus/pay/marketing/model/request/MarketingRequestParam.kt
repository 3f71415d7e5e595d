/*
 * Data class of four nullable request values, giving field-based equals, hashCode and copy.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

@Keep
data class MarketingRequestParam(
    val resourceSites: String?,
    val prePayToken: String?,
    val payReqId: String?,
    val countryCode: String?
)
