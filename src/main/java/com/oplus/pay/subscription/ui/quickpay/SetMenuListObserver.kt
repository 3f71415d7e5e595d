/*
 * Receives the loaded child menu items and shows them in the recommend fragment's toolbar through
 * the MenuObserver. SetMenuStatusObserver creates an instance each time a status result arrives,
 * capturing the fragment, the quick-pay extra and the observer. The process token, country,
 * partner, currency, token and business extension all come from that extra, and the fragment's
 * activity result launcher is passed along as well.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.observer.MenuObserver

class SetMenuListObserver(
    private val fragment: QuickPayRecommendFragment,
    private val quickPaySubscriptionExtra: QuickPaySubscriptionExtra?,
    private val menuObserver: MenuObserver
) : (List<ChildrenMenuItem?>) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(menulist: List<ChildrenMenuItem?>) {
        if (PatchProxy.proxy(
                arrayOf<Any>(menulist),
                this,
                changeQuickRedirect,
                false,
                14178,
                arrayOf<Class<*>?>(List::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The toolbar can be null, for example before the view is set up; in that case the list is
        // dropped and no menu is shown.
        val toolbar = QuickPayRecommendFragment.getToolbar(fragment)
        if (toolbar != null) {
            // menulist is copied into a mutable list, and a null extra or bizExt turns every value
            // taken from it into null rather than stopping the call.
            menuObserver.showToolbarMenu(
                fragment.requireActivity(),
                toolbar,
                menulist.toMutableList(),
                quickPaySubscriptionExtra?.bizExt?.processToken,
                quickPaySubscriptionExtra?.bizExt?.countryCode,
                quickPaySubscriptionExtra?.bizExt?.partnerCode,
                quickPaySubscriptionExtra?.bizExt?.currency,
                quickPaySubscriptionExtra?.token,
                quickPaySubscriptionExtra?.bizExt, 0,
                QuickPayRecommendFragment.getActivityResultLauncher(fragment)
            )
        }
    }
}
