/*
 * Holds marketing template, content and tracking fields with a status and retry count; strings
 * start empty, status "1" and retries 0.
 */
package com.oplus.pay.outcomes.model.params

import androidx.annotation.Keep

@Keep
data class MarketingParams(
    var templateContent: String? = "",
    var contentId: String? = "",
    var content: String? = "",
    var trackId: String? = "",
    val templateCode: String? = "",
    val marketingId: String? = "",
    var status: String = "1",
    var retryNum: Int = 0
)
