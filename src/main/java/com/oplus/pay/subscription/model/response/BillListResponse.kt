/*
 * Wraps the month groups of a bill list. monthlyGroups is a var, so it may be null and can be
 * replaced after construction.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class BillListResponse {



    var monthlyGroups: List<BillInfo>?

    constructor(monthlyGroups: List<BillInfo>?) {
        this.monthlyGroups = monthlyGroups
    }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
