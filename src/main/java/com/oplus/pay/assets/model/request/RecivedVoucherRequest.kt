/*
 * A signed request made of two config ids, a partner code and a process token, all required.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class RecivedVoucherRequest(val vipConfigId: String, val  gameConfigId: String,
                            val  partnerCode: String, val processToken: String):SignedRequest<RecivedVoucherRequest>(){
    init{
        sign(this)
    }
}
