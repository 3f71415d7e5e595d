/*
 * Implements the bank-card payment channel. pay and replenishAndPay each upload a channel-routing
 * trace and create a LiveData set to LOADING. Each then swaps the shared result receiver and
 * starts a UI flow: the /Bank/operator route or an SMS verification helper. The payBroadcast field
 * holds the receiver of the latest call, and each call unregisters the previous receiver before
 * registering one bound to its own LiveData. The result comes back as a broadcast, which
 * BankPayBroadcast turns into a SUCCESS resource carrying the channelId and payOrder extras.
 */
package com.oplus.pay.bank

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.PayEventMaps
import app.dialog2.putRecombinePayId
import app.log.logEvent
import com.oplus.pay.bank.util.BankReceiverRegistry
import com.oplus.pay.bank.util.RouterUtils
import com.oplus.pay.bank.util.SmsVerifyCodeHelper
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.UserType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONObject
import pay.trace5.DradaRelUtils
import json.GsonHolder

/**
 * 银行卡渠道的 [IChannelProvider] 实现。
 */
open class BankChannelHandler : IChannelProvider {
    companion object

    // 接收银行卡支付结果广播，并回写到支付结果 LiveData
    private class BankPayBroadcast(private var liveData: MutableLiveData<Resource<OpenChannelResult>>) :
        BroadcastReceiver() {
        /**
         * Both string extras must be present; if either is missing the broadcast is ignored and
         * the LiveData keeps its LOADING value.
         */
        override fun onReceive (context: Context, intent: Intent) {
            val extras = intent.getStringExtra("channelId")
            val payOrder = intent.getStringExtra("payOrder")
            if (extras == null || payOrder == null) return
            // Uses the value setter, which LiveData permits only on the main thread; the message
            // part of the resource is left empty.
            liveData.value = Resource(
                Status.SUCCESS,
                OpenChannelResult(
                    channelId = extras,
                    payOrder = payOrder,
                ),
                ""
            )
        }
    }

    /**
     * Receiver of the most recent pay or replenishAndPay call; registerPayReceiver replaces it and
     * unregisterPayReceiver reads it.
     */
    private var payBroadcast: BankPayBroadcast? = null

    /**
     * Uploads an open-channel event built from the bizExtra fields and the payment code, with the
     * given action as the outcome label.
     */
    private fun traceChannelEvent(action: String, params: OpenChannelParams) {
         val partnerCode =  params.bizExtra.partnerCode
        AutoTrace.get().upload(PayEventMaps.openChannelStartEvent(params.bizExtra.countryCode, params.bizExtra.source, params.bizExtra.partnerOrder, params.bizExtra.processToken, partnerCode, params.paymentCode, "", action))
    }

    /**
     * Same event as traceChannelEvent, but its fields come from the order's bizExt, and payType
     * stands in the payment-code position.
     */
    private fun traceOrderEvent(action: String, info: OrderInfo) {
        AutoTrace.get().upload(PayEventMaps.openChannelStartEvent(info.bizExt.countryCode, info.bizExt.source, info.bizExt.partnerOrder, info.bizExt.processToken, info.bizExt.partnerCode, info.payType, "", action))
    }

    override fun init(context: Context) {
        PayLogUtil.logInfoWithTag("BankChannelHandler","BankChannelHandler init is doing $context")
    }

    /**
     * Only extraInfo decides the result: it is false when extraInfo equals UserType.OLD_USER.value
     * and true for every other string; paymentCode and paymentType are not read.
     */
    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ): Boolean {
        return UserType.OLD_USER.value != extraInfo
    }

    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        
        // Uploads the routing trace before any flow starts, with a fixed SUCCESS result and status
        // code CODE_03_000_0000, whatever happens afterwards.
        DradaRelUtils.let {
        
            val action = "pay"
            val processToken = params.bizExt.processToken
            val partnerOrder = params.bizExt.partnerOrder
            val prePayToken = params.bizExt.prePayToken ?: ""
            val bizNode = BizNode.CHANNEL_ROUTING.value
            val bizResult = BizResult.SUCCESS.value
            val statusCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
            val scene = it.mapOrderTypeToScene(params.bizExt.contractType)
            val path = it.buildPathFromChannelParams(params)
        
            // A null transType is stored as ""; partnerCode and channelCode go into the map as
            // they are, even when null.
            val extras = GsonHolder.toJson(
                mutableMapOf<String, String?>().apply {
                    put("partnerCode", params.bizExt.partnerCode)
                    put("channelCode", params.channelCode)
                    put("transType", params.channelExtras.transType ?: "")
                }
            )
        
            val traceParams = it.buildTraceParams(
                order = partnerOrder,
                prePayToken = prePayToken,
                processToken = processToken,
                routingMethod = action,
                outputResult = extras,
                payType = path,
                bizNode = bizNode,
                payBizScene = scene,
                bizResult = bizResult,
                bizCode = statusCode
            )
        
            PayLogUtil.logEvent("BankChannelHandler", traceParams)
            it.uploadChannelPayEnd(traceParams)
        }
        
        val liveData = MutableLiveData<Resource<OpenChannelResult>>()
        // The old receiver is removed before the new one is registered, so a later result
        // broadcast updates this call's LiveData and not an earlier one.
        unregisterPayReceiver(activity)
        registerPayReceiver(activity, liveData)
        // The status stays LOADING until the result broadcast arrives. A null userType or any
        // value other than the old-user and new-user ones starts no flow, so it stays LOADING. A
        // non-numeric userType makes toInt() throw NumberFormatException.
        liveData.value = Resource(Status.LOADING, null, "")

        val channelOrderJson = params.channelOrder.channelData
        // channelData must be valid JSON, or the JSONObject constructor throws JSONException; a
        // missing channelTradeToken key yields "" from optString.
        var channelTradeToken = JSONObject(channelOrderJson).optString("channelTradeToken")
        // Each branch value is parsed from the UserType string with toInt() each time the when is
        // evaluated, and compared with the integer userType.
        when (params.channelExtras.userType) {
            // 老用户; a new card's pay, bound on the /Bank/operator screen, is confirmed the same way
            UserType.OLD_USER.value.toInt(), UserType.NEW_USER.value.toInt() -> {
                val bundle = Bundle().apply {
                    putString("channelTradeToken", channelTradeToken)
                    putString("payRequestId", params.payReqId)
                    putString("channelId", params.paymentCode)
                    // channelData is parsed a second time here to read phoneNo, which likewise
                    // becomes "" if the key is missing.
                    putString("phoneNo", JSONObject(channelOrderJson).optString("phoneNo"))
                    putString("channelRouteId", params.channelExtras.channelRouteId)
                    putSerializable("bizExtra", params.bizExtra)
                    putRecombinePayId(params.bizExtra.mPayId ?: "")
                }
                // With marketing enabled, the bundle goes to the /Bank/operator route. Otherwise
                // an SMS verification helper runs in this activity.
                if (MarketingManager.isMarketingEnabled(params.bizExtra)) {
                    RouterUtils.navigate(activity, "/Bank/operator", bundle)
                } else {
                    // The activity must be a BaseActivity here, or the cast throws
                    // ClassCastException.
                    var helper = SmsVerifyCodeHelper(activity as BaseActivity, bundle)
                    helper.start()
                }
                // This start event is uploaded only when the userType matched a branch, and only
                // after the flow has been started.
                traceChannelEvent("SUCCESS", params)
            }

        }
        return liveData
    }

    override fun replenishAndPay(
        activity: Activity,
        info: OrderInfo
    ): LiveData<Resource<OpenChannelResult>> {
        
        // Builds the same routing trace as pay, but takes the path and fields from the OrderInfo;
        // only partnerCode goes into the output extras.
        DradaRelUtils.let {
        
            val action = "replenishAndPay"
            val processToken = info.bizExt.processToken
            val partnerOrder = info.bizExt.partnerOrder
            val prePayToken = info.bizExt.prePayToken ?: ""
            val bizNode = BizNode.CHANNEL_ROUTING.value
            val bizResult = BizResult.SUCCESS.value
            val statusCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
            val scene = it.mapOrderTypeToScene(info.bizExt.contractType)

            val path = it.buildPathFromOrder(info)
        
            val extras = GsonHolder.toJson(
                mutableMapOf<String, String?>().apply {
                    put("partnerCode", info.bizExt.partnerCode)
                }
            )
        
            val traceParams = it.buildTraceParams(
                order = partnerOrder,
                prePayToken = prePayToken,
                processToken = processToken,
                routingMethod = action,
                outputResult = extras,
                payType = path,
                bizNode = bizNode,
                payBizScene = scene,
                bizResult = bizResult,
                bizCode = statusCode
            )
        
            PayLogUtil.logEvent("BankChannelHandler", traceParams)
            it.uploadChannelPayEnd(traceParams)
        }
        
        // The operator screen receives the whole order under "orderinfo" and its bizExt under
        // "bizExtra", together with the recombine pay id.
        val bundle = Bundle()
        val liveData = MutableLiveData<Resource<OpenChannelResult>>()
        bundle.apply {
            putSerializable("orderinfo", info)
            putSerializable("bizExtra", info.bizExt)
            putRecombinePayId(info.bizExt.mPayId ?: "")
        }
        // Unlike pay, this method navigates before it swaps the receiver and publishes LOADING;
        // there is no user-type check, so every call opens the screen.
        RouterUtils.navigate(activity, "/Bank/operator", bundle)
        // The new card's pay ends as pay()'s does, with the bank pay broadcast of its SMS confirmation.
        unregisterPayReceiver(activity)
        registerPayReceiver(activity, liveData)
            liveData.value = Resource(Status.LOADING, null, "")
        traceOrderEvent("SUCCESS", info)
        return liveData
    }

    /**
     * Returns true for every payment code.
     */
    override fun needInitRouteInfo(paymentCode: String): Boolean {
        return true
    }


    /**
     * Each registration creates a fresh receiver bound to the given LiveData, so earlier LiveData
     * instances stop receiving results.
     */
    private fun registerPayReceiver(context: Context, liveData: MutableLiveData<Resource<OpenChannelResult>>) {
        payBroadcast = BankPayBroadcast(liveData)
        BankReceiverRegistry.registerReceiver(context, payBroadcast!!)
    }

    /**
     * Does nothing on the first call, while payBroadcast is still null.
     */
    private fun unregisterPayReceiver(context: Context) {
        payBroadcast?.apply { BankReceiverRegistry.unregisterReceiver(context, this) }
    }
}
