/*
 * Bill detail request keyed by process token, transaction status and payment request id, and
 * signed once in init.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class BillDetailRequest(
    val processToken: String?,
    val transactionStatus: String?,
    val payReqId: String?
) : SignedRequest<BillDetailRequest>() {
    init {
        sign(this)
    }
}
