/*
 * A signed request that carries only a process token and signs itself in init.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CoCoinBalanceRequest(val processToken:String):SignedRequest<CoCoinBalanceRequest>(){

    init{
        sign(this)
    }

}
