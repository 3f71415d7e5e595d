/*
 * Carries a token, a last-record timestamp and a load size; only countryCode can be reassigned.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class CoCoinRechargeOrderParam(
        val processToken: String?,
        val lastRecordTimeStamp: Long?,
        val loadSize: String?,
        var countryCode: String = ""
) {

}
