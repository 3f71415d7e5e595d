package com.oplus.pay.settings.net.model

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * UnBindPayInfoRequest
 *
 * @property token String
 * @property payType String
 * @property unbindId String
 * @constructor
 */
@Keep
data class UnBindPayInfoRequest(
    val token: String,
    val payType: String,
    val unbindId: String
) : SignedRequest<UnBindPayInfoRequest>() {
    /**
     * copy() also goes through the constructor, so every copy is signed again.
     */
    init {
        sign(this)
    }
}
