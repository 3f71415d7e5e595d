/*
 * Clears the loading state held by the observer's view model when the payment flow finishes, for
 * any result code or message, including null. Only in the deeplink scene does it also close the
 * observer's activity, if that activity is still referenced.
 */
package com.oplus.pay.subscription.ui.out.observer

import account.OpenQuickPaySourceData
import androidx.activity.ComponentActivity
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene

internal class PassPaymentFinishCallback(
    private val observer: PreBackQuickPayProcessObserver,
    private val sourceData: OpenQuickPaySourceData
) : (String?, String?) -> Unit {

    override fun invoke(resultCode: String?, resultMsg: String?) {
        // Setting null clears the loading value rather than posting a dialog type.
        observer.quickPayViewModel.loadingLiveData.value = null
        if (sourceData.quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
            val activity: ComponentActivity? = observer.activityRef.get()
            activity?.finish()
        }
    }
}
