/*
 * After password auth on the bind info detail screen, starts the limit level update for the stored
 * extra and payment. It passes the auth ticket along with the second and third values of the
 * stored triple.
 */
package com.oplus.pay.subscription.ui.out.quick

import account.PwdAuthResult
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.UserBindPayment

internal class BindSignResultCallback(
        private val activity: PreBackQuickPayBindInfoDetailActivity,
        private val extra: QuickPaySubscriptionExtra,
        private val payment: UserBindPayment,
        private val triple: Triple<Boolean, String, String>
):(PwdAuthResult?, Boolean?, String?, String?) -> Unit{

    override fun invoke(
        ticket: PwdAuthResult?,
        isBind: Boolean?,
        bindId: String?,
        payType: String?
    ) {
        // A missing result or ticket is passed as an empty string, so the update always gets a
        // non-null ticket.
        val pwdTicket = ticket?.pwdTicket ?: ""
        activity.launchUpdateLimitLevel(extra, payment, pwdTicket, triple.second, triple.third)
    }
}
