/*
 * Turns a QR payment broadcast into a value on the LiveData returned by WxQRpayChannelHandler.pay.
 * A broadcast is accepted only when its params string equals this receiver's own openChannelParams
 * in JSON form. The receiver then unregisters itself from LocalBroadcastManager, so at most one
 * accepted broadcast updates the result.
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
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.outcomes.OutcomesCode

class PayResultReceiver(
    result: MutableLiveData<Resource<OpenChannelResult>>,
    private val openChannelParams: OpenChannelParams
) : BroadcastReceiver() {

    private val resultLiveData = result

    override fun onReceive(context: Context, intent: Intent) {
        val openChannelJson = intent.getStringExtra("extra_open_channel_params")
        val userCancel = intent.getBooleanExtra("extra_cancel_channel_pay", false)
        // Direct-screen payments report a cancel as an error, while other screen types only see
        // the loading state.
        val directPay = ScreenType.DIRECTSCREEN.type == openChannelParams.bizExt.screenType
        PayLogUtil.logInfoWithTag("WxQRpayChannelHandler", "userCancel:$userCancel directPay:$directPay")
        // Broadcasts without the extra, or for other params, fall through without touching the
        // LiveData or the registration.
        if (openChannelParams.toJson() == openChannelJson) {
            if (userCancel) {
                PayLogUtil.logInfoWithTag("WxQRpayChannelHandler", "userCancel unregisterReceiver PayResultReceiver")
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                // With directPay, this loading value is replaced at once by the cancel error
                // below.
                resultLiveData.value = Resource(Status.LOADING, null, "")
                if (directPay) {
                    resultLiveData.value = Resource.errorWithIntCode(
                        OutcomesCode.CODE_CANCELED.code,
                        OutcomesCode.CODE_CANCELED.msg,
                        OpenChannelResult(openChannelParams.paymentCode,openChannelParams.payReqId))
                }
                return
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            PayLogUtil.logInfoWithTag("WxQRpayChannelHandler", " go to outcome")
            // A broadcast that is not a cancel counts as success; no outcome is read from the
            // intent here.
            resultLiveData.value = Resource.success(OpenChannelResult(openChannelParams.paymentCode,openChannelParams.payReqId))
        }
    }

}
