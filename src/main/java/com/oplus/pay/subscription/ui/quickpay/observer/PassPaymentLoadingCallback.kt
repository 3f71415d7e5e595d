/*
 * Turns loading-state signals from the quick pay flow into calls on the observer's loading dialog.
 * SHOW opens the dialog, DISMISS closes it, and any other value is ignored. In the deeplink scene
 * both branches do nothing, so no dialog is ever shown there.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import account.OpenQuickPaySourceData
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.usecase.LoadingDialogType

/**
 * @Description 按加载状态显示或关闭loading弹窗，深链场景不处理
 */
internal class PassPaymentLoadingCallback(
    private val sourceData: OpenQuickPaySourceData,
    private val processObserver: QuickPayProcessObserver
) : Function1<LoadingDialogType, Unit> {

    override fun invoke(loadingType: LoadingDialogType) {
        // Matches on each type's value field rather than on the type itself, so any
        // LoadingDialogType carrying SHOW's or DISMISS's value takes that branch.
        when (loadingType.value) {
            LoadingDialogType.SHOW.value -> {
                if (sourceData.quickPaySceneType != QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                    processObserver.showLoadingDialog()
                }
            }
            LoadingDialogType.DISMISS.value -> {
                if (sourceData.quickPaySceneType != QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                    processObserver.dismissLoadingDialog()
                }
            }
            else -> {}
        }
    }
}
