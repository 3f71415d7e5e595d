/*
 * Speaker info request with required partner code and country and nullable biz id and prepay
 * token, signed in init.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class SpeakerInfoRequest(
    val partnerCode: String,
    val bizId: String?,
    val country: String,
    val prePayToken: String?
) : SignedRequest<SpeakerInfoRequest>() {
    init {
        sign(this)
    }
}
