/*
 * Handles a fingerprint result after the passkey registration status is refreshed. It clears
 * pairLiveData on the quick-pay view model and reads the OTP token from the shared view model's
 * extra. It then passes the token and the resource to the observer's handleFingerprintResult.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra

class RefreshPasskeyRegisterStatusCallback(
    private val observer: PreBackQuickPayProcessObserver,
) : (Resource<FingerResultResponse>) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<FingerResultResponse>) {
        if (PatchProxy.proxy(arrayOf<Any?>(resource),
                this,
                changeQuickRedirect,
                false,
                12712,
                arrayOf<Class<*>>(Resource::class.java),
                Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag("PreBackQuickPayProcessObserver", "refreshPasskeyRegisterStatusFunc")
        // The pair is cleared before the result is handled, so anything handleFingerprintResult
        // posts to pairLiveData is not overwritten here.
        observer.getQuickPayViewModel().pairLiveData.value = null
        // A null extra or null token becomes an empty string, while a non-null extra of another
        // type makes the cast throw.
        val otpToken =
            (observer.getQuickPayShareViewModel().extraLiveData.value as QuickPaySubscriptionExtra?)?.token
                ?: ""
        observer.handleFingerprintResult(otpToken, resource)
    }

}
