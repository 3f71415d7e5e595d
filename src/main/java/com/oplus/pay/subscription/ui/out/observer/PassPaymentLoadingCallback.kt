/*
 * Maps loading-dialog events from the payment flow onto the observer's loading dialog, except in
 * the deeplink scene, where the dialog is never shown or dismissed. Cases are matched by the
 * type's value, so any value other than SHOW or DISMISS does nothing.
 */
package com.oplus.pay.subscription.ui.out.observer

import account.OpenQuickPaySourceData
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.usecase.LoadingDialogType

internal class PassPaymentLoadingCallback(
    private val sourceData: OpenQuickPaySourceData,
    private val observer: PreBackQuickPayProcessObserver
) : (LoadingDialogType) -> Unit {

    override fun invoke(loadingDialogType: LoadingDialogType) {
        when (loadingDialogType.value) {
            LoadingDialogType.SHOW.value -> {
                if (sourceData.quickPaySceneType != QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                    observer.showLoadingDialogFor()
                }
            }
            LoadingDialogType.DISMISS.value -> {
                // The same deeplink check as the SHOW branch keeps the two branches paired, so a
                // dismiss is never sent where no show was.
                if (sourceData.quickPaySceneType != QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                    observer.dismissLoadingDialogFor()
                }
            }
            else -> {
            }
        }
    }
}
