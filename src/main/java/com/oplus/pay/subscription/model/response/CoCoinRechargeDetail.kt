/*
 * Holds one CoCoin recharge record, with refund amount and status left mutable, and is
 * serializable so it can be passed whole. The second constructor makes a record with every field
 * null that carries only a bill title month, which getTitleMonth returns.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CoCoinRechargeDetail(
    val month: String?,
    val ssoid: String?,
    val icon: String?,
    val detailIcon: String?,
    val appName: String?,
    val productsName: String?,
    val amount: String?,
    val createTime: String?,
    val transactionTime: String?,
    val recordTimeStamp: Long?,
    val partnerOrder: String?,
    val payReqId:String?,
    val payType: String?,
    val status: String?,
    var refundAmount: String?,
    var refundStatus: String?
) : Serializable {

    /**
     * Set only by the secondary constructor; stays null for records built through the primary
     * constructor.
     */
    private var billTitleMonth: String? = null

    constructor(billTitleMonth: String?) : this(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    ) {
        this.billTitleMonth = billTitleMonth
    }

    fun getTitleMonth(): String? {
        return billTitleMonth

    }
}
