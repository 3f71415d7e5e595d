/*
 * Carries a single nullable, reassignable quickpayStatus string; as a data class, equality and
 * copy use only that value.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class CloseQuickResponse(var quickpayStatus:String?) {


    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
