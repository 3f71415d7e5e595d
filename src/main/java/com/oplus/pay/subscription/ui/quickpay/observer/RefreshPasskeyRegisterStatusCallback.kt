/*
 * Handles a refreshed passkey registration result. It clears signResultLiveData, reads the process
 * token from the subscription extras, and passes the token and the resource to the observer's
 * handleFingerResult.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerResultResponse

internal class RefreshPasskeyRegisterStatusCallback(
    private val observer: QuickPayProcessObserver):
    Function1<Resource<FingerResultResponse?>, Unit> {
    override fun invoke(resource: Resource<FingerResultResponse?>) {
        PayLogUtil.logInfoWithTag(
            QuickPayProcessObserver.TAG,
            "refreshPasskeyRegisterStatusFunc")
        observer.getViewModel().signResultLiveData.value = null
        // With no extras yet, an empty token is passed instead of skipping the call.
        val processToken = observer.getSubscriptionViewModel().subscriptionExtraLiveData.value?.token ?: ""
        observer.handleFingerResult(processToken, resource)
    }
}
