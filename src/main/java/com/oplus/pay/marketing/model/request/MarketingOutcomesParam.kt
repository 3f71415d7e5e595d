/*
 * Plain holder of payment request, order, package and transaction type values, all nullable.
 */
package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

@Keep
class MarketingOutcomesParam(
    val payReqId: String?,
    val partnerOrder: String?,
    val appPackage: String?,
    val appSubPackage: String?,
    val transType: String?
)
