/*
 * Request body holding only an optional process token, signed once when constructed.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class RechargePopupInfoRequest(
    val processToken: String? = null
): SignedRequest<RechargePopupInfoRequest>(){
    init {
        sign(this)
    }
}
