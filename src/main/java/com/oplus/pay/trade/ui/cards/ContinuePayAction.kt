/*
 * Confirms continued payment when invoked: it logs the click with tag "1", saves "continue_pay" as
 * the popup choice, then reports the confirmation through the fragment.
 */
package com.oplus.pay.trade.ui.cards

import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.RechargePopupHelper

/** 确认继续支付 */
internal class ContinuePayAction(
    private val fragment: PayActionCardFragment,
    private val payRequest: PayRequest
) : () -> Unit {
    override fun invoke() {
        PayActionCardFragment.getViewModelOf(fragment).trackClickEvent(payRequest, PayActionCardFragment.getScreenTypeOf(fragment), "1")
        RechargePopupHelper.saveRechargePopupOperate("continue_pay")
        PayActionCardFragment.reportTransactionConfirmation(fragment)
    }
}
