/*
 * Describes one payment type: its login id, icons, lists of light and dark icons, and its menu
 * items.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class PaymentMethodAndManager(val payType: String?,
                              val userLoginId: String?,
                              val icon: String?,
                              val darkIcon: String?,
                              var payTypeIconList: List<String>?,
                              var payTypeDarkIconList: List<String>?,
                              var paymentMethodAndManagerMenuList: List<PaymentMethodAndManagerMenuItem>?){
    companion object {
        /**
         * Robust hook for this class; null while no patch is loaded.
         */
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
