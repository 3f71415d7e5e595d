package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

/**
 * request for query bill list
 */
@Keep
class BillListParams(
        val processToken: String?,
        val countryCode: String = "",
        val pageSize: Int?,
        val queryType: String?,
        val billingMonth: String?,
        val cursorTimeStamp: Long?,
)
