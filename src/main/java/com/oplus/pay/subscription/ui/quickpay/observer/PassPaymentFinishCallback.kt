/*
 * Ends the password-free payment step by clearing the observer's view-model live data and, only in
 * the deeplink scene, finishing the hosting activity.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import account.OpenQuickPaySourceData
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene

/**
 * @Description  免密结束
 */
internal class PassPaymentFinishCallback(
    private val processObserver: QuickPayProcessObserver,
    private val sourceData: OpenQuickPaySourceData
) : Function2<String?, String?, Unit> {

    override fun invoke(payMethodName: String?, operatorName: String?) {
        processObserver.getViewModel().liveData.value = null
        if (sourceData.quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
            // Returns quietly when the activity reference no longer holds an activity, so nothing
            // is finished.
            val activity = processObserver.getActivityRef().get() ?: return
            activity.finish()
        }
    }
}
