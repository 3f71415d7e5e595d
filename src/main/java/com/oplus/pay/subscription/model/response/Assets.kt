/*
 * Groups a user's vouchers, balance and credit info; as a data class, equality and copy use only
 * these three properties.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class Assets(var voucherList:List<Voucher>, var balance:String?, var creditInfo: CreditInfo?) {

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
