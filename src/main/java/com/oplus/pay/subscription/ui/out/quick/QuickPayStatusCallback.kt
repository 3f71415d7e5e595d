/*
 * Handles the pass and fingerprint status response. When the status is success or error, it stores
 * the response's quick-pay status in a shared Ref holder. It then loads the menu list with that
 * status and sends the result to MenuListCallback. The Ref is shared with whoever created this
 * callback, so the status written here stays visible to them.
 */
package com.oplus.pay.subscription.ui.out.quick

import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.observer.MenuObserver
import kotlin.jvm.internal.Ref

/**
 * 快捷支付状态回调
 *
 * @property quickPayStatus Ref.ObjectRef<String?>
 * @property observer MenuObserver
 * @property activity PreBackQuickPayRecommendActivity
 * @property extra QuickPaySubscriptionExtra?
 */
internal class QuickPayStatusCallback(
    private val quickPayStatus: Ref.ObjectRef<String?>,
    private val observer: MenuObserver,
    private val activity: PreBackQuickPayRecommendActivity,
    private val extra: QuickPaySubscriptionExtra?
) : kotlin.Function1<Resource<PassAndFingerStatusResponse>?, kotlin.Unit> {
    override operator fun invoke(response: Resource<PassAndFingerStatusResponse>?) {
        // Any other status, or a null response, does nothing.
        when (response?.status) {
            Status.SUCCESS, Status.ERROR -> {
                // On error the data may be absent, so null can be stored here and the menu still
                // loads.
                quickPayStatus.element = response?.data?.quickPayStatus
                // Using the activity as lifecycle owner ties delivery of the menu list to the
                // activity's lifecycle.
                observer.loadMenuList(
                    activity,
                    extra,
                    3,
                    quickPayStatus.element
                ).observe(activity, MenuListCallback(activity, extra, observer))
            }
            else -> {}
        }
    }
}
