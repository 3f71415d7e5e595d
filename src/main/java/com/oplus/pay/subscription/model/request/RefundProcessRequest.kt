/*
 * Signed request that identifies a refund by process token, payment request id and refund id; all
 * three may be null, and it signs itself in init.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class RefundProcessRequest constructor(
    val processToken: String?,
    val payReqId: String?,
    val refundId: String?
):SignedRequest<RefundProcessRequest>() {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    init {
        sign(this)
    }
}
