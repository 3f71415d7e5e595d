/*
 * Tells listeners the outcome of an auto-debit flow through an in-process local broadcast. The
 * action is a fixed prefix plus the processToken, so only a receiver registered for that exact
 * token hears it. The same token also travels in the subscriber extra.
 */
package com.oplus.pay.channel.cn.douyin.usecase

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil

object ObriTroAutoDebitUseCase {
    /**
     * 广播通知自动扣款支付结果
     *
     * @param action  广播
     * @param subscriber  subscriber
     */
    private fun sendAutoDebitBroadcast(action: String?, subscriber: String?, isCancel: Boolean,
                                       isCheckAppInstallResult: Boolean) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = action
        val bundle = Bundle()
        // Receivers read these three keys. "extra_cancel_channel_pay" is the same cancel key the
        // QR pay broadcast uses.
        bundle.putBoolean("extra_auto_debit_check_app_install_result", isCheckAppInstallResult)
        bundle.putBoolean("extra_cancel_channel_pay", isCancel)
        bundle.putString("subscriber_unique_identifier", subscriber)
        intent.putExtras(bundle)
        localBroadcastManager.sendBroadcast(intent)
    }

    fun notifyAutoDebitResult(isCancel: Boolean, processToken: String) {
        // For processToken "t1" the action is "com.oplus.pay.channel.cn.douyin.autodebit.t1".
        // Through this entry point the install-check flag is always false.
        sendAutoDebitBroadcast(
            "com.oplus.pay.channel.cn.douyin.autodebit." + processToken,
            processToken,
            isCancel,
            false
        )
        PayLogUtil.logInfoWithTag(
            "ObriTroAutoDebitUseCase",
            "douyinAutoDebit  channel notifyAutoDebitResult"
        )
    }
}
