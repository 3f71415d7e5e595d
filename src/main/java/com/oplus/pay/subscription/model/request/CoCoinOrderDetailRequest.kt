/*
 * Signed request carrying a process token, serial number and operate type; sign runs in init,
 * after all three are assigned.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CoCoinOrderDetailRequest(
    val processToken: String?,
    val serialNo: String?,
    val operateType: String?
) : SignedRequest<CoCoinOrderDetailRequest>(){
    init {
        sign(this)
    }
}
