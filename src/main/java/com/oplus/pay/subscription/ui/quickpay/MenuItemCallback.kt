/*
 * Handles a menu item click on the detail fragment; only id 106 acts, opening the
 * remove-payment-type dialog with the stored extra and signed payment type.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.UserBindPayment

/**
 * 菜单项点击回调
 */
class MenuItemCallback(private val fragment: QuickPayBindInfoDetailFragment,
                       private val quickPaySubscriptionExtra: QuickPaySubscriptionExtra,
                       private val signedPayTypeExtra: UserBindPayment

) : Function1<Int?, Unit> {
    override fun invoke(integer: Int?) {
        // A null id or any id other than 106 is ignored.
        if (integer != null && integer == 106) {
            //如果正在支付中，点击没用
            if(fragment.isInPaymentPass){
                return
            }
            openRemovePayTypeDialog(fragment, quickPaySubscriptionExtra, signedPayTypeExtra)
        }
    }
}
