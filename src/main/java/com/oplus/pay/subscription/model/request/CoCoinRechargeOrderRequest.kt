/*
 * Signed request carrying a process token, a nullable Long last record timestamp and a load size,
 * signed in init after all three are assigned.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CoCoinRechargeOrderRequest(
    val processToken: String?,
    val lastRecordTimeStamp: Long?,
    val loadSize: String?
) : SignedRequest<CoCoinRechargeOrderRequest>(){
    init {
        sign(this)
    }
}
