/*
 * Signed request that carries only a nullable process token; init calls sign(this) once that token
 * is stored, so every instance is signed when it is constructed.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class SubscribeInfoRequest(
    val processToken: String?
) : SignedRequest<SubscribeInfoRequest>() {

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    init {
        sign(this)
    }
}
