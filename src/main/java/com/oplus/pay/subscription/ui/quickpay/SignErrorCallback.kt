/*
 * Runs when signing fails: it clears the in-payment flag, calls playClose, then sets Triple(false,
 * null, null) on the view model's limit-modification state.
 */
package com.oplus.pay.subscription.ui.quickpay

import kotlin.Triple

/**
 * 免密协议签署报错回调
 */
class SignErrorCallback(
    private val fragment: QuickPayBindInfoDetailFragment,
) : Function2<String?, String?, Unit> {
    override fun invoke(p1: String?, p2: String?) {
        setInPaymentPass(fragment,false)
        playClose(fragment)
        fragment.fetchSubscriptionViewModel().modifyLimitState()
            .setValue(Triple(false, null, null))
    }
}
