/*
 * Sends a start-setting result to two places in turn: first the optional update function, then the
 * startSettingResult LiveData of the observer's view model.
 */
package com.oplus.pay.safe.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse

internal class StartAuthDataCallback(
    private val updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
    private val observer: PreBackPaymentPassObserver
) : (Resource<PassStartSettingResponse>?) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(it: Resource<PassStartSettingResponse>?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(it),
                this,
                changeQuickRedirect,
                false,
                9893,
                arrayOf<Class<*>>(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "updateStartAuthPaymentPassFunc")
        // The update function sees the value before the LiveData is set; when the function is null
        // it is skipped and the LiveData is still updated.
        updateStartAuthPaymentPassFunc?.invoke(it)
        // A null argument is passed on and stored as null; the store is dropped when the view
        // model or LiveData is null.
        observer._viewModel?.startSettingResult?.value = it
    }
}
