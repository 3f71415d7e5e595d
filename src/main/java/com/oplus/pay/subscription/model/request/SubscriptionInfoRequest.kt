/*
 * Signed request that carries a nullable process token; because processToken is a val and init
 * signs after it is set, the signed value cannot later change through this property.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class SubscriptionInfoRequest(
    val processToken: String?) : SignedRequest<SubscriptionInfoRequest>() {

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    init {
        sign(this)
    }
}
