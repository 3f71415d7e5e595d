/*
 * Carries a process token, default pay type and status in a request that signs itself when it is
 * built.
 */
package com.oplus.pay.settings.net.model

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * 更新默认支付方式请求实体
 */
@Keep
data class UpdateDefaultPayTypeRequest(
    val processToken: String,
    val defaultPayType: String,
    val status: String
) : SignedRequest<UpdateDefaultPayTypeRequest>() {
    init {
        // Signing runs in init, after the constructor has already assigned all three properties.
        sign(this)
    }
}
