/*
 * VIP request for a partner, signed in init after processToken and partnerId are assigned.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @description vip 参数model
 */
@Keep
class PartnerVipRequest(val processToken: String, val partnerId: String): SignedRequest<PartnerVipRequest>() {
    init {
        sign(this)
    }
}
