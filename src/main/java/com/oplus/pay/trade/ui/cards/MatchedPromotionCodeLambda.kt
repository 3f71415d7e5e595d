/*
 * Rewrites the paymentCode of a CalculateResponse in place for the channel captured at
 * construction. After the two patch checks, a non-null code is replaced by
 * PaymentCodeHelper.buildPaymentCode(code, currentChannel), and a null code stays null. The
 * response object itself is changed, so callers see the new code on the same instance.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.order.model.response.CalculateResponse
import com.oplus.pay.trade.utils.PaymentCodeHelper

class MatchedPromotionCodeLambda(private val currentChannel: V2Channel) : (CalculateResponse) -> Unit {
    override fun invoke(p1: CalculateResponse) {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18040, arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (bridgeResult.isSupported) {
            return
        }
        if (PatchProxy.proxy(arrayOf<Any?>(p1), this, changeQuickRedirect, false, 18039, arrayOf<Class<*>>(CalculateResponse::class.java), Void.TYPE).isSupported) {
            return
        }
        // Copying the code into a local gives ?.let a stable value, even though paymentCode is a
        // mutable property that is reassigned on the next line.
        val paymentCode = p1.paymentCode
        p1.paymentCode = paymentCode?.let { PaymentCodeHelper.buildPaymentCode(it, currentChannel) }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
