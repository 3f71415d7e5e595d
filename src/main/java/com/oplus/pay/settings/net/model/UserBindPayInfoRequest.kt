/*
 * Request for a user's bound payment info, signed as soon as it is built.
 */
package com.oplus.pay.settings.net.model

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @param partnerCode 应用的partnerCode (该参数可以缺省)
 */
@Keep
data class UserBindPayInfoRequest(
    val token: String?,
    val country: String?,
    val partnerCode: String? = null
) : SignedRequest<UserBindPayInfoRequest>() {
    init {
        // Runs after the constructor properties are set, and copy() also passes through here.
        sign(this)
    }
}
