/*
 * Reacts to the password and fingerprint status result by loading the toolbar menu. The quick-pay
 * status from the response goes into a shared Ref so the caller can see it. That status, together
 * with the extra, is passed to MenuObserver.loadMenuList, and a SetMenuListObserver is attached to
 * the LiveData it returns. Both the load and the observation are tied to the fragment's view
 * lifecycle.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.observer.MenuObserver
import kotlin.jvm.internal.Ref

class SetMenuStatusObserver(
    private val quickPayStatus: Ref.ObjectRef<String?>,
    private val menuObserver: MenuObserver,
    private val fragment: QuickPayRecommendFragment,
    private val quickPaySubscriptionExtra: QuickPaySubscriptionExtra?
) : (Resource<PassAndFingerStatusResponse?>?) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(resource: Resource<PassAndFingerStatusResponse?>?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(resource),
                this,
                changeQuickRedirect,
                false,
                14175,
                arrayOf<Class<*>?>(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A menu is loaded on both success and error, so a failed status check still shows the
        // menu. Other statuses, such as loading, and a null resource do nothing.
        if (resource?.status == Status.SUCCESS || resource?.status == Status.ERROR) {
            // On ERROR the data is usually null, so the shared status becomes null. It is then
            // passed as null instead of keeping a value from an earlier call.
            quickPayStatus.element = resource.data?.quickPayStatus

            // Each qualifying result adds another observer. Because it is bound to
            // viewLifecycleOwner, it is removed automatically when the view is destroyed.
            menuObserver.loadMenuList(
                fragment.viewLifecycleOwner,
                quickPaySubscriptionExtra,
                3,
                quickPayStatus.element
            ).observe(fragment.viewLifecycleOwner, SetMenuListObserver(fragment, quickPaySubscriptionExtra, menuObserver))
        }
    }
}
