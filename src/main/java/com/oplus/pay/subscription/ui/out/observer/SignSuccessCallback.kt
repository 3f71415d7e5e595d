/*
 * Completes a successful channel signing attempt. It logs the scene type and clears
 * openSourceLiveData on the quick-pay view model, then branches on quickPaySceneType. Recommend
 * and deeplink scenes set signSuccessLiveData on the shared view model. Other scenes run the
 * result callback and, in the China flavor only, post a success pair to the quick-pay view model.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import account.StartSignSourceData

class SignSuccessCallback(
    private val startSignSourceData: StartSignSourceData,
    private val observer: PreBackQuickPayProcessObserver,
) : () -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        if (PatchProxy.proxy(arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                12690,
                arrayOf<Class<*>>(),
                Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag(
            "PreBackQuickPayProcessObserver",
            "signSuccessCallbackFunc:${startSignSourceData.quickPaySceneType}"
        )
        // Clearing openSourceLiveData first means the pending sign source is dropped before any
        // callback runs.
        observer.getQuickPayViewModel().openSourceLiveData.value = null
        // The scene type is compared with QuickPayScene values; for example, a deeplink scene
        // takes the first branch and never posts to pairLiveData.
        when (startSignSourceData.quickPaySceneType) {
            QuickPayScene.QUICK_PAY_RECOMMEND_SCENE.value, QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value -> {
                observer.getQuickPayShareViewModel().signSuccessLiveData.value = true
                // Recommend and deeplink scenes report success through the shared view model, and
                // still run signResultCallbackFun.
                startSignSourceData.signResultCallbackFun?.invoke()
            }
            else -> {
                startSignSourceData.signResultCallbackFun?.invoke()
                // Outside the China flavor the callback stops after signResultCallbackFun, and only
                // the China flavor posts Pair(true, null).
                if (!BizHelper.instance.isFlavorChina()) {
                    return
                }
                observer.getQuickPayViewModel().pairLiveData.value = Pair(true, null)
            }
        }
    }

}
