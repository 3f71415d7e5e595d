/*
 * Signed request that carries one process token; sign(this) runs in init, which Kotlin executes
 * only after the constructor property processToken has been assigned.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class QueryDefaultPaymentCodeRequest(
    val processToken: String
) : SignedRequest<QueryDefaultPaymentCodeRequest>() {

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    /**
     * The object signs itself during construction, so a caller never holds an instance that has
     * not gone through sign.
     */
    init {
        sign(this)
    }
}
