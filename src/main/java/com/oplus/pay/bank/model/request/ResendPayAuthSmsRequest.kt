package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import app.request.PatchRedirectHolder
import signing.SignedRequest

@Keep
public class ResendPayAuthSmsRequest(
    param: PatchRedirectHolder
) : SignedRequest<ResendPayAuthSmsRequest>() {

    /**
     * Values are copied from param once; private setters stop outside code from changing them.
     */
    var processToken = param.processToken
        private set

    var payReqId = param.payReqId
        private set

    var channelTradeToken = param.channelTradeToken
        private set

    var channelRouteId = param.channelRouteId
        private set

    /**
     * Runs after the fields above are copied, so the sign covers them.
     */
    init {
        sign(this)
    }
}
