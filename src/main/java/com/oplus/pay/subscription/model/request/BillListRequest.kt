/*
 * Signed bill list request carrying page size, query type, billing month and cursor timestamp;
 * BillListParams has these same fields plus countryCode.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * request for query bill list
 */
@Keep
class BillListRequest(
        val processToken: String?,
        val pageSize: Int?,
        val queryType: String?,
        val billingMonth: String?,
        val cursorTimeStamp: Long?
) : SignedRequest<BillListRequest>() {
    init {
        sign(this)
    }
}
