/*
 * Marks the host activity's result as RESULT_OK when invoked, as a click callback for the
 * recommend fragment. A supported patch redirect replaces the call.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class BindClickObserverSetResult1(private val fragment: QuickPayRecommendFragment) : () -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                14145,
                arrayOf<Class<*>?>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // activity is null after detach, so the safe call skips setting the result instead of
        // throwing.
        fragment.activity?.setResult(Activity.RESULT_OK)
    }
}
