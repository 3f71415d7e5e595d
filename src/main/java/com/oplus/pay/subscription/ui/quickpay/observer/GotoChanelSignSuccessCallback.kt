/*
 * Handles a successful third-party channel sign. It first clears quickPaySourceLiveData. In some
 * scenes it then flags success on the subscription view model. In other scenes it invokes the
 * result callback and, in the China flavor, posts a success pair to signResultLiveData.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import account.StartSignSourceData

/**
 * Description: 跳转第三方渠道签约成功的回掉
 */
internal class GotoChanelSignSuccessCallback(
    private val startSignSourceData: StartSignSourceData,
    private val observer: QuickPayProcessObserver): Function0<Unit> {
    override fun invoke() {
        PayLogUtil.logInfoWithTag(TAG,"signSuccessCallbackFunc:${startSignSourceData.quickPaySceneType}")
        // Cleared before any callback runs, so callbacks see no pending source data.
        observer.getViewModel().quickPaySourceLiveData.value = null
        when (startSignSourceData.quickPaySceneType) {
            // Only the recommend and deeplink scenes set signSuccessLiveData; every scene still
            // invokes signResultCallbackFun.
            QuickPayScene.QUICK_PAY_RECOMMEND_SCENE.value,
            QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value -> {
                observer.getSubscriptionViewModel().signSuccessLiveData.value = true
                startSignSourceData.signResultCallbackFun?.invoke()
            }

            else -> {
                startSignSourceData.signResultCallbackFun?.invoke()
                // Outside the China flavor only the result callback runs; Pair(true, null) carries
                // the success flag with no second value.
                if (BizHelper.isFlavorChina()){
                    observer.getViewModel().signResultLiveData.value = Pair(true, null)
                }
            }
        }
    }
    companion object{
        const val TAG = "QuickPayProcessObserver"
    }
}
