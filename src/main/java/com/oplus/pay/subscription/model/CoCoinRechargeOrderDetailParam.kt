/*
 * Holds a nullable token, request id and amount for a recharge order detail request.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class CoCoinRechargeOrderDetailParam(
        val processToken: String?,
        val payReqId: String?,
        val amount: String?,
                      var countryCode: String = ""
) {

}
