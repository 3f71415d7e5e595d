/*
 * Takes the loaded child menu items and passes them to the menu observer, which builds the
 * activity's toolbar menu from them. It also passes fields from the quick-pay extra and the
 * activity's bind launcher. QuickPayStatusCallback registers this class to observe the menu list.
 */
package com.oplus.pay.subscription.ui.out.quick

import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.observer.MenuObserver

/**
 * 菜单列表数据回调
 *
 * @property activity PreBackQuickPayRecommendActivity
 * @property extra QuickPaySubscriptionExtra?
 * @property observer MenuObserver
 */
internal class MenuListCallback(
    private val activity: PreBackQuickPayRecommendActivity,
    private val extra: QuickPaySubscriptionExtra?,
    private val observer: MenuObserver
) : kotlin.Function1<List<com.oplus.pay.subscription.model.response.ChildrenMenuItem>, kotlin.Unit> {
    override operator fun invoke(items: List<ChildrenMenuItem>) {
        // If the activity has no toolbar, the items are dropped and no menu is built.
        PreBackQuickPayRecommendActivity.getToolbar(activity)?.let {
            // Every field taken from the extra becomes null when the extra or its bizExt is null,
            // and toList() hands over a new list rather than the observed one.
            observer.populateToolbarMenu(
                activity,
                it,
                items.toList(),
                extra?.bizExt?.processToken,
                extra?.bizExt?.countryCode,
                extra?.bizExt?.partnerCode,
                extra?.bizExt?.currency,
                extra?.token,
                extra?.bizExt,
                0,
                PreBackQuickPayRecommendActivity.getBindLauncher(activity)
            )
        }
    }
}
