/*
 * Holds one credit record from a response, or, through the secondary constructor, a month row in
 * which every record field is null and only creditMonth, addTotAmount and subTotAmount are set.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 * 信用记录
 */

@Keep
class Credit(
    val amount: Int?,
    val actionId: String?,
    val createTime: String?,
    val createTimeTimestamp: String?,
    val recordType: String?,
    val description: String?,
    val country: String?,
    val model: String?
) {
    var creditMonth: String? = null
        /**
         * The setters are private, so only the secondary constructor assigns these three values.
         */
        private set
    var addTotAmount: Int? = null
        private set
    var subTotAmount: Int? = null
        private set
    constructor(creditMonth: String, addTotAmount: Int?, subTotAmount: Int?) : this(
        null, null, null, null, null, null, null, null) {
        this.creditMonth = creditMonth
        this.addTotAmount = addTotAmount
        this.subTotAmount = subTotAmount
    }
}
