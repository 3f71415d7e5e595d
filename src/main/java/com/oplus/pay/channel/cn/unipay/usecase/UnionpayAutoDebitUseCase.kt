/*
 * Publishes the outcome of UnionPay auto debit steps to listeners inside the same app, and reports
 * an app install check result to the tracing service. Both notify methods build an action string
 * by appending the process token to a fixed prefix. They then hand it to one shared broadcast
 * builder, so a receiver only gets the intent if it registered for the exact prefix plus the same
 * token. Every broadcast carries all three extras, and the flag that does not apply to the call is
 * sent as false. The object keeps no state between calls.
 */
package com.oplus.pay.channel.cn.unipay.usecase

import android.content.Intent
import android.os.Bundle
import app.analytics.PayTrackEvents
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.trace.rumtime.AutoTrace

object UnionpayAutoDebitUseCase {
    /**
     * Sends the auto debit state of one pay process as a local broadcast,
     * the action carries the process token as suffix.
     */
    private fun sendResultBroadcast(
        autoDebitResultAction: String,
        cancelChannelPay: Boolean,
        checkAppInstallResult: Boolean,
        subscriberUniqueIdentifier: String,
    ) {
        // LocalBroadcastManager delivers the intent only to receivers registered with the same
        // manager in this app's process, not system-wide.
        LocalBroadcastManager.getInstance(AppContext.appContextHolder.getAppContext()).sendBroadcast(
            Intent().apply {
                action = autoDebitResultAction
                // All extras go into one fresh Bundle so receivers can read the three keys
                // regardless of which notify method sent it.
                val bundle = Bundle()
                bundle.putBoolean(
                    "extra_auto_debit_check_app_install_result",
                    checkAppInstallResult
                )
                bundle.putBoolean(
                    "extra_cancel_channel_pay",
                    cancelChannelPay
                )
                bundle.putString(
                    "subscriber_unique_identifier",
                    subscriberUniqueIdentifier
                )
                putExtras(bundle)
            }
        )
    }

    fun notifyAutoDebitResult(cancelChannelPay: Boolean, processToken: String) {
        val autoDebitResultAction =
            "com.oplus.pay.cn.unipay.autodebit." + processToken
        // The install-check flag is fixed to false here, and the token is passed twice: in the
        // action and as the identifier extra. For example, token "abc" gives action
        // "com.oplus.pay.cn.unipay.autodebit.abc".
        sendResultBroadcast(autoDebitResultAction, cancelChannelPay, false, processToken)
        PayLogUtil.logInfoWithTag(
            "UnionpayAutoDebitUseCase",
            "alipayAutoDebit  channel notifyAutoDebitResult"
        )
    }

    fun notifyChannelAppInstallResult(checkAppInstallResult: Boolean, processToken: String) {
        val autoDebitResultAction =
            "com.oplus.pay.channel.cn.unionpay.autodebit_channel_app_install." + processToken
        // This action uses a different prefix from the auto debit result, so a receiver must
        // register for each one separately. The cancel flag is fixed to false, and only the
        // install result varies.
        sendResultBroadcast(autoDebitResultAction, false, checkAppInstallResult, processToken)
        PayLogUtil.logInfoWithTag(
            "UnionpayAutoDebitUseCase",
            "unionpayAutoDebit  channel notifyChannelAppInstallResult"
        )
    }

    fun uploadTrace(payType: String, processToken: String, result: String, msg: String) {
        // Builds one install-result event from the four values and uploads it; nothing is
        // broadcast.
        AutoTrace.get().upload(
            PayTrackEvents.unionpayAppInstallResult(
                payType,
                processToken,
                result,
                msg
            )
        )
    }
}
