/*
 * Signed request that carries a token, a bind id, a single-payment limit string and optional auth
 * info, and it signs itself in init.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.subscription.model.SinglePaymentLimitAuthInfo
import signing.SignedRequest
import signing.annotation.Unsigned

@Keep
class SinglePaymentLimitRequest constructor(
    val token: String?,
    val bindId: String?,
    val singlePaymentLimit: String?,
    @field:Unsigned
    val authInfo: SinglePaymentLimitAuthInfo?,
): SignedRequest<SinglePaymentLimitRequest>() {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    init {
        sign(this)
    }
}
