/*
 * Turns the Douyin QR pay result broadcast for one OpenChannelParams into a Resource on the
 * LiveData given by the caller. A broadcast counts only if its params extra equals these params as
 * JSON; others are ignored and the receiver stays registered. A cancel posts LOADING, then a
 * cancel error only on the direct screen, while any other matching broadcast posts success built
 * from paymentCode and payReqId. Both matching branches unregister the receiver, so it handles at
 * most one matching broadcast.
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
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.outcomes.OutcomesCode

internal class PayResultReceiver(
    private val result: MutableLiveData<Resource<OpenChannelResult>>,
    private val openChannelParams: OpenChannelParams
) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bizInfoChannelReqId = intent.getStringExtra("extra_open_channel_params")
        // A missing flag reads as false, so the broadcast is treated as a completed payment.
        val userCancel = intent.getBooleanExtra("extra_cancel_channel_pay", false)
        val isDirectPay = ScreenType.DIRECTSCREEN.type == openChannelParams.bizExt.screenType
        PayLogUtil.logInfoWithTag(
            "DouYinQRpayChannelHandler",
            "userCancel:$userCancel directPay:$isDirectPay"
        )
        // The whole JSON string must match, so the sender has to serialise the same params the
        // same way.
        if (openChannelParams.toJson() == bizInfoChannelReqId) {
            if (userCancel) {
                PayLogUtil.logInfoWithTag(
                    "DouYinQRpayChannelHandler",
                    "userCancel unregisterReceiver PayResultReceiver"
                )
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                // On screens other than the direct one, LOADING is the last value posted, so no
                // error is raised for the cancel.
                result.value = Resource(Status.LOADING, null, "")
                if (isDirectPay) {
                    result.value =
                        Resource.errorWithIntCode(
                            OutcomesCode.CODE_CANCELED.code,
                            OutcomesCode.CODE_CANCELED.msg, OpenChannelResult(
                                openChannelParams.paymentCode,
                                openChannelParams.payReqId
                            )
                        )
                }
            } else {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                PayLogUtil.logInfoWithTag("DouYinQRpayChannelHandler", " go to outcome")
                result.value = Resource.success(OpenChannelResult(
                    openChannelParams.paymentCode,
                    openChannelParams.payReqId
                ))
            }
        }
    }
}
