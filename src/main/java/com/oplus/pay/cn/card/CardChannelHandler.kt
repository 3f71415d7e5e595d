/*
 * Runs the card payment channel for the channel-provider interface. pay answers at once with
 * success, while replenishAndPay logs and uploads a channel-routing report, opens the card payment
 * screen and returns a result that is still pending. The caller's MutableLiveData is handed to a
 * PayResultReceiver, which is registered before the screen starts. That receiver later posts the
 * final result and then unregisters itself.
 */
package com.oplus.pay.cn.card

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.cn.card.ui.CardPayActivity
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.dialog2.putRecombinePayId
import json.GsonHolder
import app.log.logEvent
import pay.trace4.DradaRelReporter
import pay.report.providers.PaymentEventReporter

open class CardChannelHandler : IChannelProvider {

    override fun init(context: Context) {}

    /**
     * Returns true for every payment code, payment type and extra-info value, without reading any
     * of them.
     */
    override fun needAdditionalInfo(paymentCode: String, paymentType: String, extraInfo: String): Boolean {
        return true
    }

    /**
     * Nothing is launched here: the returned LiveData already holds a success built from the
     * params' paymentCode and payReqId, with the flag set to true.
     */
    override fun pay(activity: Activity, openChannelParams: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        val live = MutableLiveData<Resource<OpenChannelResult>>()
        live.value = Resource.success(OpenChannelResult(openChannelParams.paymentCode, openChannelParams.payReqId, true))
        return live
    }

    /**
     * Builds open-channel-start trace parameters from the order's bizExt fields and payType, adds
     * the given status and uploads them; replenishAndPay calls it with "SUCCESS" after the screen
     * is launched.
     */
    private fun uploadDradaRel(status: String, orderInfo: OrderInfo) {
        AutoTrace.get().upload(PaymentEventReporter.buildOpenChannelStartParams(orderInfo.bizExt.countryCode,
                orderInfo.bizExt.source, orderInfo.bizExt.partnerOrder, orderInfo.bizExt.processToken,
                orderInfo.bizExt.partnerCode, orderInfo.payType, "", status))
    }

    override fun replenishAndPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<OpenChannelResult>> {
        val partnerOrder = orderInfo.bizExt.partnerOrder
        val prePayToken = orderInfo.bizExt.prePayToken
        // A null prePayToken becomes an empty string, and outputResult is a JSON object holding
        // only partnerCode.
        val resultMap = DradaRelReporter.createMapWithDefaults(
            order = partnerOrder,
            prePayToken = prePayToken ?: "",
            processToken = orderInfo.bizExt.processToken,
            routingMethod = "replenishAndPay",
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = DradaRelReporter.mapOrderTypeToScene(orderInfo.bizExt.contractType),
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            payType = DradaRelReporter.buildProviderPathForOrder(orderInfo),
            outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to orderInfo.bizExt.partnerCode))
        )
        
        // The same map is first logged and then uploaded as the channel-routing start event.
        PayLogUtil.logEvent("AlipayQuickPaymentChannel", resultMap)
        
        DradaRelReporter.uploadChannelRoutingStart(resultMap)

        val live = MutableLiveData<Resource<OpenChannelResult>>()
        // The action joins the partner code and the pay type, so partnerCode "A" with payType "B"
        // gives "com.oplus.pay.card.A.B". The receiver is registered before the activity launches.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            PayResultReceiver(live),
            IntentFilter("com.oplus.pay.card." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType))
        val args = Bundle()
        args.putSerializable("orderInfo", orderInfo)
        // A null mPayId is stored as an empty string.
        args.putRecombinePayId(orderInfo.bizExt.mPayId ?: "")
        CardPayActivity.launch(activity, args)
        uploadDradaRel("SUCCESS", orderInfo)
        // The final result is delivered later by PayResultReceiver
        live.value = Resource(Status.LOADING, null, "")
        return live
    }

    /**
     * Holds the same LiveData instance that replenishAndPay returned, so posting to it reaches the
     * original caller.
     */
    class PayResultReceiver(result: MutableLiveData<Resource<OpenChannelResult>>) : BroadcastReceiver() {

        private val resultData: MutableLiveData<Resource<OpenChannelResult>> = result

        /**
         * Reads the serialized OpenChannelResult from the "openChannelResult" extra, sets it as a
         * success, and then unregisters itself so that only the first matching broadcast is
         * delivered.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val result = intent?.getSerializableExtra("openChannelResult") as OpenChannelResult
            resultData.value = Resource.success(result)
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(this)
        }
    }
}
