/*
 * Signed request built from a ConfirmPayParam: the constructor copies the five nullable values
 * into its own properties, then signs the object.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class ConfirmPayRequest(param: ConfirmPayParam) : SignedRequest<ConfirmPayRequest>() {
    var processToken: String?
    var payReqId: String?
    var confirmAuthToken: String?
    var channelUserId: String?
    var channelOrderId: String?

    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        processToken = param.processToken
        payReqId = param.payReqId
        confirmAuthToken = param.confirmAuthToken
        channelUserId = param.channelUserId
        channelOrderId = param.channelOrderId
        // Signing runs last, after every field is set; assigning a property afterwards does not
        // sign again.
        sign(this)
    }
}
