/*
 * Wraps a bound AdaptableTradeCenterFragment as a one-argument function that forwards a Voucher to
 * its alertQuitSelectVoucher method. Callers holding an (Any?) -> Any? reach the untyped invoke.
 * That invoke casts the argument to Voucher, calls the typed invoke and returns Unit. Both entry
 * points first consult the patch redirect and return early when it handles the call.
 */
package com.oplus.pay.trade.ui.half

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.response.Voucher

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 引用 AdaptableTradeCenterFragment 的 alertQuitSelectVoucher 方法
 */
class AdaptableTradeCenterFragmentAddQuitDialogObserver1(boundReceiver: Any?) : FunctionReferenceImpl(
    1, boundReceiver, AdaptableTradeCenterFragment::class.java, "alertQuitSelectVoucher",
    "alertQuitSelectVoucher(Lcom/oplus/pay/subscription/model/response/Voucher;)V", 0
), (Any?) -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(p1: Any?): Any? {
        val result = PatchProxy.proxy(arrayOf(p1), this, changeQuickRedirect, false, 18380,
            arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (result.isSupported) {
            return result.result
        }
        // The cast is to a non-null Voucher, so a null or differently typed argument throws before
        // the fragment is reached.
        invoke(p1 as Voucher)
        return Unit
    }

    fun invoke(p0: Voucher) {
        if (PatchProxy.proxy(arrayOf<Any?>(p0), this, changeQuickRedirect, false, 18379,
                arrayOf<Class<*>>(Voucher::class.java), Void.TYPE).isSupported)
        {
            return
        }

        (receiver as AdaptableTradeCenterFragment).alertQuitSelectVoucher(p0)
    }
}
