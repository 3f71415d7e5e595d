/*
 * Signed request that carries a token and a country code; both are non-null vals that are set
 * before init calls sign(this).
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class RealNameRequest(
    val token: String,
    val countryCode: String
) : SignedRequest<RealNameRequest>() {

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    init {
        sign(this)
    }
}
