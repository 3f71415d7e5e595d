/*
 * Delivers the result of the replenish step started by WxQRpayChannelHandler.replenishAndPay into
 * its LiveData. A cancel flag yields a loading value; otherwise the OpenChannelResult carried in
 * the intent becomes a success. In both cases the receiver unregisters itself, so it reacts to one
 * broadcast only.
 */
package com.oplus.pay.channel.cn.wx.qrpay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.OpenChannelResult

/**
 * 补充支付完成后的 BroadcastReceiver
 */
class ReplenishPayResultReceiver(
    result: MutableLiveData<Resource<OpenChannelResult>>,
) : BroadcastReceiver() {

    private val resultLiveData = result

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent counts as not cancelled.
        val userCancel = intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
        PayLogUtil.logInfoWithTag(
            "WxQRpayChannelHandler",
            "ReplenishPayResultReceiver#userCancel:$userCancel"
        )
        if (userCancel) {
            resultLiveData.value = Resource(Status.LOADING, null, "")
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this@ReplenishPayResultReceiver)
            return
        }

        // Expects the sender to put an OpenChannelResult under this key, because the cast is to a
        // non-null type.
        val openChannelResult = intent?.getSerializableExtra("extra_open_channel_params") as OpenChannelResult
        resultLiveData.value = Resource.success(openChannelResult)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this@ReplenishPayResultReceiver)
    }
}
