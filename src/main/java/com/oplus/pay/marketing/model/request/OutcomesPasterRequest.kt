/*
 * Payment result page paster request for an order and screen type, signed once its properties are
 * set.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @description 支付结果页贴片 param参数
 */
@Keep
class OutcomesPasterRequest(val partnerOrder: String, val processToken: String, val screenType: String):SignedRequest<OutcomesPasterRequest>() {
    init {
        sign(this)
    }
}
