/*
 * Holds the parameters for applying for a right and signs itself as it is constructed.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @description 申请权益 参数model
 */
@Keep
data class MarketingRequestRight constructor(val resourceSites: String, val prePayToken: String, val payReqId: String) :
    SignedRequest<MarketingRequestRight>() {
    /**
     * Runs after the three constructor properties are set, so sign sees their values.
     */
    init {
        sign(this)
    }

}
