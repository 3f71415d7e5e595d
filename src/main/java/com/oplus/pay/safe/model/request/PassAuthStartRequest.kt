/*
 * First step of payment-password verification; every field may be null, realnameParam and
 * deviceInfo carry the Unsigned field annotation, and signing happens at construction.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

/**
 * 支付密码验证第一步
 */
@Keep
data class PassAuthStartRequest(
    val token: String? = null,
    val safeParam: String?= null,
    @field:Unsigned val realnameParam: RealNameParam? = null,
    val keyId: String? = null,
    @field:Unsigned val deviceInfo: DeviceInfoParam? = null
): SignedRequest<PassAuthStartRequest>(){
    init {
        sign(this)
    }
}
