/*
 * Wraps the nullable list of payment-settings menu entries in a response.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class PaymentSettings(val paymentSettingsMenuList: List<PaymentSettingsMenuItem>?){
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
