/*
 * Works like the first coupon-number provider but has its own hook constants. It returns an Int
 * from a supporting patch, or otherwise from the fragment's callGetVoucherDeduction.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class FreshPayInfoCouponNumberRef2(private val receiver: PayInfoCardFragment) : () -> Int {
    override fun invoke(): Int {
        // Patch hook of the generic entry point, checked before the typed one
        val bridgeResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18064, arrayOfNulls<Class<*>>(0), Any::class.java)
        if (bridgeResult.isSupported) {
            return bridgeResult.result as Int
        }
        // The typed hook declares the boxed Integer return type, which matches the object
        // PatchProxyResult carries; the cast below then unboxes it.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18063, arrayOfNulls<Class<*>>(0), Int::class.javaObjectType)
        return if (result.isSupported) {
            result.result as Int
        } else PayInfoCardFragment.callGetVoucherDeduction(receiver)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
