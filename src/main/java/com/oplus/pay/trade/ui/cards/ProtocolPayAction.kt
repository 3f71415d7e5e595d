/*
 * Opens the coin recharge protocol when invoked, after logging a click tagged "2"; unlike the
 * cancel and continue actions, it stores no popup choice.
 */
package com.oplus.pay.trade.ui.cards

import com.oplus.pay.trade.model.PayRequest

/**  点击充值协议  */
internal class ProtocolPayAction(
        private val fragment: PayActionCardFragment,
        private val payRequest: PayRequest
) : () -> Unit {
    override fun invoke() {
        PayActionCardFragment.getViewModelOf(fragment).trackClickEvent(payRequest, PayActionCardFragment.getScreenTypeOf(fragment), "2")
        fragment.openCoinRechargeProtocol()
    }
}
