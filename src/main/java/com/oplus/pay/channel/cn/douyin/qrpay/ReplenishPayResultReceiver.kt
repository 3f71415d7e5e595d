/*
 * Turns the replenish step's result broadcast into a Resource on the caller's LiveData. It does
 * not check which request a broadcast belongs to; the first one on its action is handled and the
 * receiver then unregisters itself.
 */
package com.oplus.pay.channel.cn.douyin.qrpay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.OpenChannelResult

class ReplenishPayResultReceiver constructor(private val result: MutableLiveData<Resource<OpenChannelResult>>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or missing flag counts as not cancelled.
        val userCancel = intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
        PayLogUtil.logInfoWithTag("DouYinQRpayChannelHandler", "ReplenishPayResultReceiver#userCancel:$userCancel")
        if (userCancel) {
            result.value = Resource(Status.LOADING, null, "")
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        } else {
            // The sender must put a serialized OpenChannelResult under this key for this branch.
            val openChannelResult = intent?.getSerializableExtra("extra_open_channel_params") as OpenChannelResult
            result.value = Resource.success(openChannelResult)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }
}
