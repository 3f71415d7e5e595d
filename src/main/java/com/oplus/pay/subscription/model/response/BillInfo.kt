/*
 * Groups the bill rows for one month under its month label.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class BillInfo {


    /**
     * 月份
     */
    val month:String?

    /**
     * 账单详情
     */
    val orderInfoList:MutableList<BillDetail>?



    constructor(month:String?, orderInfoList:MutableList<BillDetail>?) {
        this.month = month
        // The mutable list is stored by reference, so changes the caller makes through it also
        // show up here.
        this.orderInfoList = orderInfoList
    }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
