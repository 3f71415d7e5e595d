/*
 * Builds a signed confirmation request from an AutoRenewConfirmSign by copying its three tokens
 * into its own fields and then calling sign(this).
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class AutoRenewConfirmSignRequest(autoRenewConfirmSign: AutoRenewConfirmSign) :
    SignedRequest<AutoRenewConfirmSignRequest>() {

    var processToken: String? = null
    var channelAuthToken: String? = null
    var contractCode: String? = null

    init {
        this.processToken = autoRenewConfirmSign.processToken
        this.channelAuthToken = autoRenewConfirmSign.channelAuthToken
        this.contractCode = autoRenewConfirmSign.contractCode
        // Called after all three assignments, so signing works on the copied values, not the null
        // defaults.
        sign(this)
    }
}
