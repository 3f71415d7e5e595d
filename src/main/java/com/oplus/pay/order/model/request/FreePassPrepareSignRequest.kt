/*
 * Builds a signed request for preparing a free-pass signing: the constructor copies eight values
 * from a FreePassPrepareSign, storing its channelScheme as returnUrl, and then calls sign on
 * itself.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class FreePassPrepareSignRequest(freePassPrepareSign: FreePassPrepareSign) : SignedRequest<FreePassPrepareSignRequest>() {
    var processToken: String? = null

    var partnerOrder: String? = null

    var payType: String? = null

    var channel: String? = null

    var country: String? = null

    val fingerprintTicket: String?

    val captchaTicket: String?

    //跳转uri
    var returnUrl: String? = null
    
    init{
        processToken =freePassPrepareSign.processToken
        partnerOrder=freePassPrepareSign.partnerOrder
        payType =freePassPrepareSign.payType
        channel=freePassPrepareSign.channel
        country=freePassPrepareSign.country
        fingerprintTicket=freePassPrepareSign.fingerprintTicket
        captchaTicket=freePassPrepareSign.captchaTicket
        returnUrl = freePassPrepareSign.channelScheme
        // sign(this) runs only after every field is assigned, so it works on the filled-in values.
        sign(this)
    }
}
