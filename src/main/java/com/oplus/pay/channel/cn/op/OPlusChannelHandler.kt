/*
 * Sends a payment to an in-app activity and delivers the outcome through LiveData. pay registers a
 * local broadcast receiver, logs and uploads a routing trace, then starts OPlusPayActivity with
 * the params serialized to JSON. It returns the LiveData that the receiver later fills. The
 * receiver is registered before the activity starts, so a reply broadcast already has a listener.
 * It matches replies by comparing its own params' JSON with the intent extra, and it unregisters
 * itself after the first match.
 */
package com.oplus.pay.channel.cn.op

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.dialog2.putRecombinePayId
import app.log.logEvent

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.cn.op.ui.OPlusPayActivity
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes

import pay.channel.provider.DradaRelReporter

import json.GsonHolder

open class OPlusChannelHandler : IChannelProvider {

    /**
     * Nothing needs setting up here, and pay does not depend on any state set by init.
     */
    override fun init(context: Context) {}

    /**
     * 跳转Pay内部Activity
     */
    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        // Only PayResultReceiver writes to this, setting a single success value when a matching
        // broadcast arrives; until then observers see nothing.
        val mediatorLiveData = MediatorLiveData<Resource<OpenChannelResult>>()
        // 监听
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            PayResultReceiver(mediatorLiveData, params), IntentFilter("action_oplus_pay")
        )
        // 上传中转页日志
        DradaRelReporter.let { dradaRelReporter ->
            val processToken = params.bizExt.processToken
            val partnerOrder = params.bizExt.partnerOrder
            // A missing prePayToken is sent as an empty string rather than null.
            val prePayToken = params.bizExt.prePayToken ?: ""
            val bizNode = BizNode.CHANNEL_ROUTING.value
            val bizScene = dradaRelReporter.getPayBizSceneByOrderType(params.bizExt.contractType)
            val bizResult = BizResult.SUCCESS.value
            val statusCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
            val routePath = dradaRelReporter.getRoutePathByParams(params)
            val traceMap = dradaRelReporter.buildTraceMap(
                routingMethod = "pay", processToken = processToken, order = partnerOrder,
                prePayToken = prePayToken, outputResult = GsonHolder.toJson(LinkedHashMap<String, String>().also {
                    it["partnerCode"] = params.bizExt.partnerCode
                    it["channelCode"] = params.channelCode
                    // A null transType becomes an empty string, so the trace keeps all three keys.
                    it["transType"] = params.channelExtras.transType ?: ""
                }), bizNode = bizNode, payBizScene = bizScene,
                bizResult = bizResult, bizCode = statusCode, payType = routePath
            ).also { traceMap ->
                PayLogUtil.logEvent("OPlusChannelHandler", traceMap)
                // 上传中转页日志
                dradaRelReporter.uploadRoutingEnd(traceMap)
            }
        }
        // 拉起OPlusPayActivity
        val bundle = Bundle().also {
            // The receiver compares replies against this same toJson() output, so the reply
            // broadcast must carry an identical string under this key.
            it.putString("extra_open_channel_params", params.toJson())
            // A null mPayId is stored as an empty string.
            it.putRecombinePayId(params.bizExtra.mPayId ?: "")
        }
        OPlusPayActivity.start(activity, bundle)
        return mediatorLiveData
    }

    companion object

    /**
     * 接收
     */
    class PayResultReceiver(
        private val result: MutableLiveData<Resource<OpenChannelResult>>, private val openChannelParams: OpenChannelParams
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mParams = intent.getStringExtra("extra_open_channel_params")
            // This is exact string equality. A broadcast carrying other params' JSON, or no extra
            // at all, is ignored and the receiver stays registered.
            if (openChannelParams.toJson() == mParams) {
                result.value = Resource.success(
                    OpenChannelResult(
                        openChannelParams.paymentCode, openChannelParams.payReqId
                    )
                )
                // Unregistering after the first match keeps the LiveData from being set twice and
                // stops later broadcasts from reaching this receiver.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            }
        }
    }
}
