/*
 * Receives a possibly null start-setting result and logs it under the observer's tag. It then
 * stores the result in the startSettingResult LiveData of the observer's view model, so anything
 * observing that LiveData sees it.
 */
package com.oplus.pay.safe.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse

internal class PassStartSettingResultCallback(
    private val observer: PreBackPaymentPassObserver
) : (Resource<PassStartSettingResponse>?) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(it: Resource<PassStartSettingResponse>?) {
        // A handled redirect skips both the log line and the store.
        if (PatchProxy.proxy(
                arrayOf<Any?>(it),
                this,
                changeQuickRedirect,
                false,
                9923,
                arrayOf<Class<*>>(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "updateStartAuthPaymentPassFunc")
        // A null view model or LiveData drops the value without error, and a null argument is
        // stored as null. LiveData value assignment must happen on the main thread.
        observer._viewModel
            ?.startSettingResult
            ?.value = it
    }
}
