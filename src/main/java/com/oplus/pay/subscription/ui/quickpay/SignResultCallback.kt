/*
 * Runs after signing succeeds: it clears the fragment's in-payment flag, calls playClose, then
 * updates the single-payment limit. The call takes the password ticket from the auth result, plus
 * the second and third values of the triple fixed at construction.
 */
package com.oplus.pay.subscription.ui.quickpay

import account.PwdAuthResult
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.UserBindPayment
import kotlin.Triple

/**
 * 免密协议签署回调
 * 额度修改
 */
class SignResultCallback(
    private val fragment: QuickPayBindInfoDetailFragment,
    private val quickPaySubscriptionExtra: QuickPaySubscriptionExtra,
    private val signedPayTypeExtra: UserBindPayment,
    private val triple: Triple<Boolean, String?, String?>,
) : Function4<PwdAuthResult?, Boolean?, String?, String?, Unit> {
    override fun invoke(
        p1: PwdAuthResult?,
        p2: Boolean?,
        p3: String?,
        p4: String?,
    ) {
        setInPaymentPass(fragment,false)
        playClose(fragment)
        // A null auth result or a null ticket is passed as an empty string; triple.second and
        // triple.third keep their order as the last two arguments.
        updateSinglePaymentLimit(
            fragment,
            quickPaySubscriptionExtra,
            signedPayTypeExtra,
            p1?.pwdTicket ?: "",
            triple.second,
            triple.third
        )
    }
}
