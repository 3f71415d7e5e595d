/*
 * Holds one marketing action for an order; marketingId defaults to PAYMENT_EXIT and the optional
 * text fields default to empty strings.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class MarketingActionRequest(
    val processToken: String?,
    val partnerCode: String?,
    val partnerOrder: String?,
    val marketingId: String = "PAYMENT_EXIT",
    val actionType: String?,
    val templateCode: String? = "",
    val contentId: String? = "",
    val content: String? = "",
    val trackId: String? = ""
) : SignedRequest<MarketingActionRequest>() {
    /**
     * Runs after every constructor property is set, so sign sees the full object; copy() re-runs
     * it.
     */
    init {
        sign(this)
    }
}
