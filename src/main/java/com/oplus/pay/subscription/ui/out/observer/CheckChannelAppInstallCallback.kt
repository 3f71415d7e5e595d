/*
 * Receives the result of checking whether a payment channel's app is installed, and decides how
 * the quick-pay flow goes on. The result is wrapped in a ChannelSignSourceData together with the
 * pay type JSON, the channel id, the scene value and the two callbacks. When that data reports an
 * installed app, it is posted to openSourceLiveData on the observer's quick-pay view model.
 * Otherwise, a deeplink scene finishes the observer's activity, and any other scene does nothing.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import account.ChannelAppInstallResult
import quicksign.ChannelSignSourceData

class CheckChannelAppInstallCallback(
    private val payTypeJson: String,
    private val realChannelId: String,
    private val quickPayScene: QuickPayScene,
    private val signResultCallbackFun: (() -> Unit)?,
    private val createPassDoneCallbackFunc: (() -> Unit)?,
    private val observer: PreBackQuickPayProcessObserver,
) : (ChannelAppInstallResult?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
    override fun invoke(channelAppInstallResult: ChannelAppInstallResult?) {
        if (PatchProxy.proxy(arrayOf<Any?>(channelAppInstallResult),
                this,
                changeQuickRedirect,
                false,
                12720,
                arrayOf<Class<*>>(ChannelAppInstallResult::class.java),
                Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logErrorWithTag("PreBackQuickPayProcessObserver",
            "checkChannelAppInstall#$channelAppInstallResult")
        // A null result does nothing: nothing is posted and the activity stays open.
        channelAppInstallResult?.let {
            val startSignSourceData =
                ChannelSignSourceData(it, payTypeJson, realChannelId, quickPayScene.value,
                    signResultCallbackFun, createPassDoneCallbackFunc)
            // installStatus may be null, and comparing with true treats null the same as not
            // installed.
            if (startSignSourceData.installStatus?.installResult == true) {
                observer.getQuickPayViewModel().openSourceLiveData.value =
                    startSignSourceData
            } else if (startSignSourceData.quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                observer.getActivityRef().get()?.finish()
            }
        }
    }

}
