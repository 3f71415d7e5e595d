/*
 * Turns the result broadcast of a single pay call into a Resource on the LiveData that the handler
 * returned. It acts only when the broadcast's params string equals this call's params JSON. A
 * cancel posts LOADING and, for direct-screen orders, then a canceled error; anything else posts
 * success. The receiver unregisters itself in both cases.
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
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.outcomes.OutcomesCode

/**
 * Holds the LiveData to fill and the params of the call it serves, which are used for both
 * matching and building the result.
 */
internal class PayResultReceiver(
    private val result: MutableLiveData<Resource<OpenChannelResult>>,
    private val openChannelParams: OpenChannelParams
) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val channelParam = intent.getStringExtra("extra_open_channel_params")
        val userCancel = intent.getBooleanExtra("extra_cancel_channel_pay", false)
        // True only when the order's screenType equals the DIRECTSCREEN type.
        val directPay = ScreenType.DIRECTSCREEN.type == openChannelParams.bizExt.screenType
        PayLogUtil.logInfoWithTag(
            "AliQRpayChannelHandler",
            "userCancel:$userCancel directPay:$directPay"
        )
        // Non-matching broadcasts on the same action are ignored, and the receiver stays
        // registered for them.
        if (openChannelParams.toJson() == channelParam) {
            if (userCancel) {
                PayLogUtil.logInfoWithTag(
                    "AliQRpayChannelHandler",
                    "userCancel unregisterReceiver PayResultReceiver"
                )
                // Unregistering before posting means a repeated broadcast cannot post a second
                // value.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                // LOADING with null data marks a cancel. For non-direct orders it stays the final
                // value.
                result.value = Resource(Status.LOADING, null, "")
                if (directPay) {
                    // Direct-screen orders also get a canceled error that carries the paymentCode
                    // as channelId and the payReqId as payOrder.
                    result.value = Resource.errorWithIntCode(
                        OutcomesCode.CODE_CANCELED.code,
                        OutcomesCode.CODE_CANCELED.msg,
                        OpenChannelResult(
                            channelId = openChannelParams.paymentCode,
                            payOrder = openChannelParams.payReqId
                        )
                    )
                }
                return
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            PayLogUtil.logInfoWithTag("AliQRpayChannelHandler", " go to outcome")
            // Success reuses this call's paymentCode and payReqId; the broadcast itself supplies
            // no result data.
            result.value = Resource.success(
                OpenChannelResult(
                    channelId = openChannelParams.paymentCode,
                    payOrder = openChannelParams.payReqId
                )
            )
        }
    }
}
