/*
 * Runs after unbinding, passing the fragment and the signed payment type held since construction
 * to openSignFreePassword.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.oplus.pay.subscription.model.response.UserBindPayment

/**
 * 解除绑定之后回调
 */
class UnBindSignResultCallbackFunc(
    private val fragment: QuickPayBindInfoDetailFragment,
    private val signedPayTypeExtra: UserBindPayment,
) : Function0<Unit> {
    override fun invoke() {
        openSignFreePassword(fragment, signedPayTypeExtra)
    }
}
