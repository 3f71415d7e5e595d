/*
 * Sets the observer watching the view model's fingerBindLiveData and returns that same LiveData,
 * so the caller gets the instance the observer is already watching.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil

/**
 * Description: 去开通指纹支付的弹窗
 */
internal class ShowGotoBindFingerDialogFunc(
   private val observer: QuickPayProcessObserver) : Function0<MutableLiveData<Boolean?>> {
    override fun invoke(): MutableLiveData<Boolean?> {
        PayLogUtil.logInfoWithTag(
            QuickPayProcessObserver.TAG,
            "showGotoBindFingerDialogFunc")
        observer.observeFingerBind(liveData = observer.getViewModel().fingerBindLiveData)
        return observer.getViewModel().fingerBindLiveData
    }
}
