/*
 * Relays Alipay auto-debit results and channel-app install checks to the channel cashier by local
 * in-process broadcast, and uploads a trace for install results. Both notify methods go through
 * one private sender. Each builds an action that ends with the process token and also puts that
 * token in the subscriber_unique_identifier extra, so a receiver must register the token-specific
 * action. As in the QR use case, every method first lets a loaded patch handle the call.
 */
package com.oplus.pay.channel.cn.ali.usecase

import app.analytics.AlipayLogEvents
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.trace.rumtime.AutoTrace

object AlipayAutoDebitUseCase {

    // Robust hotfix hook
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * 发送自动续费信息广播
     */
    private fun sendAutoDebitBroadcast(
        action: String?, cancelPay: Boolean = false, checkAppInstall: Boolean = false,
        subscriberUniqueIdentifier: String? = ""
    ) {
        // The defaults let each notifier set only its own flag; the other flag is sent as false.
        if (PatchProxy.proxy(
                arrayOf<Any?>(action, cancelPay, checkAppInstall, subscriberUniqueIdentifier),
                this, changeQuickRedirect, false, 2424, arrayOf<Class<*>?>(
                    String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, String::class.java
                ), Void.TYPE
            ).isSupported) {
            return
        }
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = action

        val extras = Bundle()
        // All three extras are always written, so a receiver can read either flag without a
        // missing-key case.
        extras.putBoolean("extra_auto_debit_check_app_install_result", checkAppInstall)
        extras.putBoolean("extra_cancel_channel_pay", cancelPay)
        extras.putString("subscriber_unique_identifier", subscriberUniqueIdentifier)

        intent.putExtras(extras)
        localBroadcastManager.sendBroadcast(intent)
    }

    fun reportAutoDebitTrace(payType: String, token: String, result: String, msg: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(payType, token, result, msg),
                this, changeQuickRedirect, false, 2426, arrayOf<Class<*>?>(
                    String::class.java, String::class.java,
                    String::class.java, String::class.java
                ), Void.TYPE
            ).isSupported) {
            return
        }
        // The four strings are packed into install-result event parameters and uploaded as one
        // trace record.
        AutoTrace.get().upload(
            AlipayLogEvents.appInstallResultParams(
                payType,
                token,
                result,
                msg
            )
        )
    }

    /**
     * 通知渠道收银台支付结果
     */
    fun notifyAutoDebitResult(cancelPay: Boolean, processToken: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(cancelPay, processToken), this, changeQuickRedirect, false,
                2422,
                arrayOf<Class<*>?>(
                    Boolean::class.javaPrimitiveType,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        )
            return
        // Only cancelPay is set here, so checkAppInstall arrives as false. For processToken "T1",
        // the action is "com.oplus.pay.channel.cn.alipay.autodebit.T1".
        sendAutoDebitBroadcast(
            "com.oplus.pay.channel.cn.alipay.autodebit.$processToken",
            cancelPay,
            subscriberUniqueIdentifier = processToken
        )
        PayLogUtil.logInfoWithTag("AlipayAutoDebitUseCase", "alipayAutoDebit  channel notifyAutoDebitResult")
    }

    /**
     * 通知渠道收银台渠道 app 是否已安装
     */
    fun notifyChannelAppInstallResult(checkAppInstall: Boolean, processToken: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(checkAppInstall, processToken), this, changeQuickRedirect, false, 2423, arrayOf<Class<*>?>(Boolean::class.javaPrimitiveType, String::class.java), Void.TYPE).isSupported)
            return
        // This uses a separate action prefix from notifyAutoDebitResult, so install-check and
        // payment-result receivers for the same token do not collide. cancelPay is sent as false.
        sendAutoDebitBroadcast(
            "com.oplus.pay.channel.cn.alipay.autodebit_channel_app_install.$processToken",
            checkAppInstall = checkAppInstall,
            subscriberUniqueIdentifier = processToken
        )
        PayLogUtil.logInfoWithTag("AlipayAutoDebitUseCase", "alipayAutoDebit  channel notifyChannelAppInstallResult")
    }
}
