/*
 * Supplies the fragment's voucher deduction as an Int on demand. Each call first lets a patch
 * provide the number, checking the generic hook before the typed one. It falls back to
 * callGetVoucherDeduction on the held fragment only when neither hook is supported.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoCouponNumberRef(private val receiver: PayInfoCardFragment) : () -> Int {
    override fun invoke(): Int {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18054, arrayOfNulls<Class<*>>(0), Any::class.java)
        if (bridgeResult.isSupported) {
            // A patch on this hook must return a non-null Int, since the result is cast with as
            // Int.
            return bridgeResult.result as Int
        }
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18053, arrayOfNulls<Class<*>>(0), Int::class.javaObjectType)
        return if (result.isSupported) {
            result.result as Int
        } else PayInfoCardFragment.callGetVoucherDeduction(receiver)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
