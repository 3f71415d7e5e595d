/*
 * Forwards a fingerprint result into the fragment view model by assigning it to the value of
 * getFingerResultData(), so observers of that data see each new result. This includes null, which
 * replaces any earlier result rather than being skipped. A supported proxy result skips the
 * assignment.
 */
package com.oplus.pay.subscription.ui.setting

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerResultResponse

/**
 * Passes a finger result on to the view model of [fragment].
 * param [fragment]
 */
class FingerResultAction(
        private val fragment: QuickPaySettingInfoFragment
) : (Resource<FingerResultResponse>?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<FingerResultResponse>?) {
        if (PatchProxy.proxy(arrayOf(resource), this, changeQuickRedirect, false, 14999, arrayOf(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        // The view model is read through the fragment at call time, not held by this object.
        fragment.quickPayViewModel.getFingerResultData().value = resource
    }
}
