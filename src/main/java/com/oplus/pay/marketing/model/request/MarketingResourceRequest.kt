/*
 * Marketing resource request that signs itself on construction; marketingId falls back to
 * "PAYMENT_EXIT" when omitted.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @description marketing资源参数
 */
@Keep
data class MarketingResourceRequest constructor(val processToken: String?,
                                                val partnerCode: String?,
                                                val marketingId: String = "PAYMENT_EXIT",
                                                val marketingParam: String) :
    SignedRequest<MarketingResourceRequest>() {
    /**
     * copy() reruns this block, so every copy is signed again with its own values.
     */
    init {
        sign(this)
    }

}
