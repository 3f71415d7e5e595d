/*
 * Runs when a password setup finishes: it logs the event and then reloads the recommend fragment
 * from the subscription view model's current quick-pay extra. A supported Robust patch redirect
 * skips all of this.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

class BindClickObserverRefresh(private val fragment: QuickPayRecommendFragment) : () -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                14147,
                arrayOf<Class<*>?>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        PayLogUtil.logInfoWithTag("QuickPayRecommendFragment", "createPassDoneCallbackFunc")
        // Reads the extra at call time, not at construction, so the refresh uses whatever the view
        // model holds when the callback fires; that value may be null.
        QuickPayRecommendFragment.refreshDataOf(
            fragment,
            QuickPayRecommendFragment.getSubscriptionViewModelOf(fragment).getQuickPaySubscriptionExtra().value
        )
    }
}
