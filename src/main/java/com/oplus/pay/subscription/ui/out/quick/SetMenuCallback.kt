/*
 * Reacts to a menu selection on the bind info detail screen by opening the remove dialog for the
 * stored extra and payment. A null or any other id is ignored.
 */
package com.oplus.pay.subscription.ui.out.quick

import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.UserBindPayment

internal class SetMenuCallback(
        private val activity: PreBackQuickPayBindInfoDetailActivity,
        private val extra: QuickPaySubscriptionExtra,
        private val payment: UserBindPayment,
):(Int?) -> Unit {

    override fun invoke(integer: Int?) {
        // 106 is the menu item id that opens the remove dialog
        if (integer != null && integer == 106) {
            activity.openRemovePayTypeDialog(extra, payment)
        }
    }
}
