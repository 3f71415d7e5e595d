/*
 * Supplies a new LiveData that holds the current start-setting result of the observer's view
 * model. It returns null when there is no result, and returns the redirect's result instead when a
 * redirect handles the call.
 */
package com.oplus.pay.safe.observer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse

internal class PassStartSettingResultSupplier(
    private val observer: PreBackPaymentPassObserver
) : () -> LiveData<Resource<PassStartSettingResponse>>? {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): LiveData<Resource<PassStartSettingResponse>>? {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            9921,
            arrayOf<Class<*>>(),
            LiveData::class.java
        )
        // The cast checks only the LiveData class; the Resource element type is not checked.
        if (result.isSupported) {
            @Suppress("UNCHECKED_CAST")
            return result.result as LiveData<Resource<PassStartSettingResponse>>?
        }
        observer._viewModel
            ?.startSettingResult
            ?.value
            ?.let {
                // The new LiveData holds only the value current at this moment and does not follow
                // later changes to startSettingResult; a null view model, LiveData or value gives
                // null.
                return MutableLiveData(it)
            }
        return null
    }
}
