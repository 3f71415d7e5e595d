/*
 * When invoked, starts free password signing on the bind info detail screen for the stored
 * payment.
 */
package com.oplus.pay.subscription.ui.out.quick

import com.oplus.pay.subscription.model.response.UserBindPayment

internal class UnBindSignResultCallback(
        private val activity: PreBackQuickPayBindInfoDetailActivity,
        private val payment: UserBindPayment
):() -> Unit {

    override fun invoke() {
        activity.launchFreePasswordSign(payment)
    }
}
