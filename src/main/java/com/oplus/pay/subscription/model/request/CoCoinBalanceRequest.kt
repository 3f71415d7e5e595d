/*
 * Signed balance request; its only field, processToken, is non-null, unlike the other requests
 * here.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CoCoinBalanceRequest(val processToken: String) : SignedRequest<CoCoinBalanceRequest>() {
    init {
        sign(this)
    }
}
