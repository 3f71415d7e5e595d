/*
 * A second click callback with the same RESULT_OK behaviour as its sibling but its own patch
 * entry, so each callback can be patched separately.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class BindClickObserverSetResult2(private val fragment: QuickPayRecommendFragment) : () -> Unit {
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
                14149,
                arrayOf<Class<*>?>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Does nothing if the fragment is already detached from its activity.
        fragment.activity?.setResult(Activity.RESULT_OK)
    }
}
