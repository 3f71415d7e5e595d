/*
 * Receives refund-status refresh broadcasts and passes the recharge-info list from the intent to a
 * callback. The callback is held through a SoftReference, so the receiver does not keep it
 * strongly reachable.
 */
package com.oplus.pay.subscription.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo

import java.lang.ref.SoftReference
import java.util.ArrayList

/**
 * 订阅模块广播接收器，监听退款状态变化
 */
class CoCoinRefundStatusRefreshReceiver(
    private val refundStatusRefreshFunc: SoftReference<(ArrayList<CoCoinRechargeInfo>?) -> Unit>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        PayLogUtil.logInfo("CoCoinRefundStatusRefreshReceiver:$action")
        // The cast yields null when the extra is missing or is not an ArrayList, and that null is
        // passed on to the callback unchanged.
        val data = intent.getSerializableExtra("cocoin_recharge_info") as? ArrayList<CoCoinRechargeInfo>
        if (action == null) {
            PayLogUtil.logError("CoCoinRefundStatusRefreshReceiver: action is null")
            return
        }
        if (action == "cocoin.refund.detail.refresh.action" || action == "cocoin.refund.list.refresh.action") {
            // If the soft reference has been cleared, get() returns null and the broadcast is
            // dropped silently; the detail and list refresh actions both reach the same callback.
            refundStatusRefreshFunc.get()?.invoke(data)
        }
    }
}
