/*
 * Hides the discount section of the pay-info list. invoke passes through a patch check, then
 * hideDiscountSection asks PayInfoUpdater to make the DISCOUNT entry invisible in the view model's
 * current list. It hands over a new AnimateDiscountVisibleFreshPayInfoRef as the Int callback that
 * refreshes the fragment.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.trade.utils.PayInfoType
import com.oplus.pay.trade.utils.PayInfoUpdater

class AnimateDiscountSectionHideLambda(private val fragment: PayInfoCardFragment) : () -> Unit {
    override fun invoke() {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18036, arrayOfNulls<Class<*>>(0), Any::class.java)
        if (result.isSupported) {
            return
        }
        // This line is reached only when no patch handles invoke, and hideDiscountSection then
        // runs a patch check of its own.
        hideDiscountSection()
    }

    fun hideDiscountSection() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 18035, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            return
        }
        PayInfoUpdater.updatePayInfoVisible(false, PayInfoCardFragment.callGetViewModel(fragment).payInfoList().value, PayInfoType.DISCOUNT, AnimateDiscountVisibleFreshPayInfoRef(fragment))
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
