/*
 * Signed request made from a FreePassConfirmSign: the init block copies processToken,
 * channelAuthCode and contractCode, any of which may be null, then signs.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class FreePassConfirmSignRequest(freePassConfirmSign: FreePassConfirmSign) : SignedRequest<FreePassConfirmSignRequest>() {
    var processToken: String?
    var channelAuthCode: String?
    var contractCode: String?

    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        processToken = freePassConfirmSign.processToken
        channelAuthCode = freePassConfirmSign.channelAuthCode
        contractCode = freePassConfirmSign.contractCode
        // Called after the three copies so the signing sees the final values.
        sign(this)
    }
}
