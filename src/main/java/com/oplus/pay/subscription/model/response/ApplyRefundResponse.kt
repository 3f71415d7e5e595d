/*
 * Holds the result of a refund application as three nullable strings: a batch number, a refund id
 * and a payment request id, set once by the constructor and read-only afterwards.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class ApplyRefundResponse {



    /**
     *
     * 批次号
     */
    val batchNo: String?

    /**
     *
     * 退款申请id
     */
    val refundId: String?

    /**
     *
     * 退款单号
     */
    val payReqId: String?

    constructor(batchNo: String?, refundId: String?, payReqId: String?) {
        this.batchNo = batchNo
        this.refundId = refundId
        this.payReqId = payReqId
    }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
