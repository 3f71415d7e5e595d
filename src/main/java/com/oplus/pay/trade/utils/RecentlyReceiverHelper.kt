/*
 * Registers a receiver for the close-system-dialogs broadcast during checkout and uploads a trace
 * each time it reports a reason. registerReceiver reads the checkout start time from the launching
 * intent and wraps uploadTrace in a callback bound to the pay request. It then registers the
 * receiver and returns it so the caller can unregister it. uploadTrace turns the elapsed time
 * since that start into the trace duration.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import com.oplus.pay.basic.util.receiver.RecentlyReceiver
import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.CashierEvents
import java.lang.ref.SoftReference

object RecentlyReceiverHelper {

    /**
     * Sends the order identifiers, with empty strings for missing ones, plus the reason and
     * elapsed milliseconds; a start time at or after now gives 0, and start 1000 with now 1500
     * gives "500".
     */
    private fun uploadTrace(orderData: PayRequest?, reason: String, startTime: Long) {
        var duration = 0L
        if (System.currentTimeMillis() - startTime > 0) {
            duration = System.currentTimeMillis() - startTime
        }
        AutoTrace.get().upload(
            CashierEvents.buildMenuKillAppParams(
                orderData?.processToken ?: "",
                orderData?.mPartnerOrder ?: "",
                orderData?.prePayToken ?: "",
                "TradeCenterActivity", reason, duration.toString()
            )
        )
    }

    fun registerReceiver(payReq: PayRequest, activity: Activity): RecentlyReceiver {
        // An empty or missing extra gives 0; a non-numeric one makes toLong throw.
        val startTime: Long =
            if (TextUtils.isEmpty(activity.intent.getStringExtra("/TradeCenter/startTime"))) {
                0
            } else {
                activity.intent.getStringExtra("/TradeCenter/startTime")?.toLong() ?: 0L
            }
        val mReceiver = RecentlyReceiver(SoftReference { reason: String ->
            uploadTrace(payReq, reason, startTime)
        })
        val intentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // From API 26 the receiver is registered as not exported, so other apps cannot send
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(
                mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            activity.registerReceiver(mReceiver, intentFilter)
        }
        return mReceiver
    }

}
