/*
 * Signed request that carries a single nullable token; sign(this) runs in init, after the token is
 * stored.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class SubProcessTokenRequest(
    val token: String?
):SignedRequest<SubProcessTokenRequest>() {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    init {
        sign(this)
    }
}
