/*
 * Cancels the payment when invoked as a no-argument function: it logs the click, records the popup
 * choice, resets the state button, then closes the dialog.
 */
package com.oplus.pay.trade.ui.cards

import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.RechargePopupHelper

/** 点击取消支付 */
internal class CancelPayAction(
        private val fragment: PayActionCardFragment,
        private val payRequest: PayRequest
) : () -> Unit {
    override fun invoke() {
        // Tag "0" marks cancel; continue sends "1" and the protocol link "2".
        PayActionCardFragment.getViewModelOf(fragment).trackClickEvent(payRequest, PayActionCardFragment.getScreenTypeOf(fragment), "0")
        RechargePopupHelper.saveRechargePopupOperate("cancel")
        PayActionCardFragment.transStateButtonOf(fragment, 0)
        PayActionCardFragment.dismissTranslucentDialogFor(fragment)
    }
}
