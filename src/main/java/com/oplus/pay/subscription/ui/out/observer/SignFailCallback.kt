/*
 * Runs the failure path of a channel signing attempt by calling the failure and result callbacks
 * stored in the given StartSignSourceData.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import account.StartSignSourceData

class SignFailCallback(
    private val startSignSourceData: StartSignSourceData,
) : () -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        if (PatchProxy.proxy(arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                12692,
                arrayOf<Class<*>>(),
                Void.TYPE).isSupported) {
            return
        }
        // The failure callback runs first, then the result callback; either may be null, and a
        // null callback is skipped.
        startSignSourceData.signFailCallbackFun?.invoke()
        startSignSourceData.signResultCallbackFun?.invoke()
    }

}
