/*
 * Signed data-class request carrying a code and app id, signed in init.
 */
package com.oplus.pay.bank.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class UserInfoRequest(val code: String, val appId: String) : SignedRequest<UserInfoRequest>() {
    init {
        sign(this)
    }
}
