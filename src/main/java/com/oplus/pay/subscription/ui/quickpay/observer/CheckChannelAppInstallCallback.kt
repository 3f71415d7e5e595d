/*
 * Handles the result of checking whether a third-party channel app is installed. The constructor
 * captures the pay type JSON, channel id, scene and two optional callbacks. invoke bundles these
 * with the install result into an OpenQuickPaySourceData. When the app is installed, it publishes
 * that data to quickPaySourceLiveData.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import account.ChannelAppInstallResult
import account.OpenQuickPaySourceData

/**
 * Description: 判断第三方的渠道APP是否已安装的回调
 */
internal class CheckChannelAppInstallCallback(
    private val payTypeJson: String,
    private val realChannelId: String,
    private val quickPayScene: QuickPayScene,
    private val signResultCallbackFun: (() -> Unit)?,
    private val createPassDoneCallbackFunc: (() -> Unit)?,
    private val observer: QuickPayProcessObserver) : Function1<ChannelAppInstallResult?, Unit> {
    override fun invoke(data: ChannelAppInstallResult?) {
        PayLogUtil.logErrorWithTag(
            QuickPayProcessObserver.TAG,
            "checkChannelAppInstall#$data")
        // A null result is only logged; nothing is published and the page stays open.
        if (data != null) {
            OpenQuickPaySourceData(
                installStatus = data,
                payTypeJson = payTypeJson,
                channelId = realChannelId,
                quickPaySceneType = quickPayScene.value,
                signResultCallbackFun = signResultCallbackFun,
                createPassDoneCallbackFunc = createPassDoneCallbackFunc
            ).apply {
                // A null installResult is treated the same as not installed.
                if (installStatus?.installResult == true) {
                    observer.getViewModel().quickPaySourceLiveData.value = this
                } else {
                    // In any other scene, a missing app leaves the page open with nothing
                    // published.
                    if (quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value){
                        // 深链场景下渠道APP未安装，关闭当前页面
                        observer.getActivityRef().get()?.finish()
                    }
                }
            }
        }
    }
}
