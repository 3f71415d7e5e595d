/*
 * Has the same fields as BillDetailRequest, plus a countryCode that defaults to an empty string.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
class BillDetailParams(
        val processToken: String?,
        val transactionStatus: String?,
        val payReqId: String?,
        val countryCode:String = "",
)
