/*
 * Turns the result broadcast of a supplemented payment into a Resource on the handler's LiveData.
 * A cancel posts LOADING; otherwise the OpenChannelResult carried in the intent is posted as
 * success. Either way the receiver unregisters itself. Unlike PayResultReceiver, it matches
 * nothing, so any broadcast on its action completes it.
 */
package com.oplus.pay.channel.cn.ali.qrpay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.OpenChannelResult

internal class ReplenishPayResultReceiver(
    private val result: MutableLiveData<Resource<OpenChannelResult>>
) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent counts as not cancelled.
        val userCancel = intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
        PayLogUtil.logInfoWithTag(
            "AliQRpayChannelHandler",
            "ReplenishPayResultReceiver#userCancel:$userCancel"
        )
        if (userCancel) {
            result.value = Resource(Status.LOADING, null, "")
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            return
        } else {
            // Here the extra under "extra_open_channel_params" is expected to be a serialized
            // OpenChannelResult, not the JSON string that PayResultReceiver compares. The local
            // name shadows the field, hence this.result below.
            val result =
                (intent?.getSerializableExtra("extra_open_channel_params") as OpenChannelResult)
            this.result.value = Resource.success(result)
            // The receiver is unregistered after the success is posted, so it handles one result
            // only.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }
}
