/*
 * Supplies the LiveData that tracks fingerprint changes for the go-to-bind-fingerprint dialog. It
 * logs, lets the observer start watching fingerChangedLiveData through onBindFingerChanged, and
 * returns that same LiveData to the caller.
 */
package com.oplus.pay.subscription.ui.out.observer

import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

class ShowGotoBindFingerDialogCallback(
    private val observer: PreBackQuickPayProcessObserver,
) : () -> MutableLiveData<Boolean> {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): MutableLiveData<Boolean> {
        // Unlike the Unit callbacks, a redirect that handles this call also supplies the return
        // value, which is taken from result.result with an unchecked cast.
        val result = PatchProxy.proxy(arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                12710,
                arrayOf<Class<*>>(),
                MutableLiveData::class.java)
        if (result.isSupported) {
            return result.result as MutableLiveData<Boolean>
        }
        PayLogUtil.logInfoWithTag("PreBackQuickPayProcessObserver", "showGotoBindFingerDialogFunc")
        observer.onBindFingerChanged(observer.getQuickPayViewModel().fingerChangedLiveData)
        return observer.getQuickPayViewModel().fingerChangedLiveData
    }

}
