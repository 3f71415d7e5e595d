/*
 * Signed request carrying a process token, pay request id and amount (a string), signed in init
 * once the constructor has set them.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CoCoinRechargeOrderDetailRequest(
    val processToken: String?,
    val payReqId: String?,
    val amount: String?
) : SignedRequest<CoCoinRechargeOrderDetailRequest>(){
    init {
        sign(this)
    }
}
