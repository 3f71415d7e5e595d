/*
 * Starts an Alipay QR-code payment, either directly or after the order has been supplemented, and
 * returns LiveData that stays empty until a local broadcast delivers the outcome. For a direct
 * payment, pay registers a PayResultReceiver, passes the channel params to the activity's
 * AliQRPayViewModel and raises its payChecked flag. For a supplemented payment, replenishAndPay
 * first reports a routing trace, then registers a ReplenishPayResultReceiver and opens
 * AliQRPayReplenishActivity with the order. Each receiver writes into the LiveData returned here
 * and unregisters itself, so a sender must use exactly the action string built here.
 */
package com.oplus.pay.channel.cn.ali.qrpay

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.cn.ali.ui.AliQRPayReplenishActivity
import com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import app.log.logEvent
import pay.trace.DradaRelReporter
import json.GsonHolder

@Keep
@Route(path = "/aliQRCodepay/NORMAL_PAY/provider")
class AliQRpayChannelHandler : IChannelProvider {

    /**
     * Nothing to set up, so pay or replenishAndPay may be called straight away.
     */
    override fun init(context: Context?) {
    }

    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ): Boolean {
        // Returns true whatever the arguments, so callers always treat this channel as needing
        // additional info.
        return true
    }

    /**
     * 注册扫码支付结果广播，并把渠道参数交给AliQRPayViewModel
     */
    override fun pay(
        activity: Activity,
        openChannelParams: OpenChannelParams
    ): LiveData<Resource<OpenChannelResult>> {
        PayLogUtil.logInfoWithTag("AliQRpayChannelHandler", "pay#:$openChannelParams")
        // No sources are ever added, so this works only as a value holder that PayResultReceiver
        // fills.
        val result = MediatorLiveData<Resource<OpenChannelResult>>()
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        // The receiver is registered before the view model is flagged, so a result sent in
        // response to the flag is not missed.
        localBroadcastManager.registerReceiver(
            PayResultReceiver(result, openChannelParams),
            IntentFilter().apply {
                // With partnerCode "P1" and paymentCode "aliqr", the action becomes
                // "com.oplus.pay.cn.alipay.qrpay.P1.aliqr".
                addAction("com.oplus.pay.cn.alipay.qrpay.${openChannelParams.bizExt.partnerCode}.${openChannelParams.paymentCode}")
            }
        )
        // For any other Activity the params are not saved and the flag is not set, yet the
        // LiveData is still returned and only a broadcast can fill it.
        if (activity is FragmentActivity) {
            // Scoping the view model to the activity lets the activity's fragments share this
            // instance and read the saved params.
            ViewModelProvider(activity).get(AliQRPayViewModel::class.java).apply {
                saveOpenChannelParams(activity, openChannelParams)
                // The params are saved first, so an observer reacting to the flag already finds
                // them. Setting value requires the main thread.
                payChecked.value = true
            }
        }
        return result
    }

    override fun replenishAndPay(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<OpenChannelResult>> {
        // Reports routing success with a fixed status code before the replenish screen is even
        // opened.
        DradaRelReporter.run {
            buildTraceMap(
                order = orderInfo.bizExt.partnerOrder,
                prePayToken = orderInfo.bizExt.prePayToken ?: "",
                processToken = orderInfo.bizExt.processToken,
                routingMethod = "replenishAndPay",
                outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to orderInfo.bizExt.partnerCode)),
                payType = buildProviderPathFromOrder(orderInfo),
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
                bizErrorMsg = ""
            ).also {
                PayLogUtil.logEvent("AliQRpayChannelHandler", it)
                reportChannelRoutingEnd(it)
            }
        }
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        // This action contains "replenish" and uses payType instead of paymentCode, so it cannot
        // be confused with the action that pay listens on.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            ReplenishPayResultReceiver(result),
            IntentFilter("com.oplus.pay.cn.alipay.qrpay.replenish.${orderInfo.bizExt.partnerCode}.${orderInfo.payType}")
        )
        // The order is passed as a Serializable under "orderInfo". The receiver is registered
        // first, so it is in place before the activity can answer.
        Bundle().also {
            it.putSerializable(
                "orderInfo", orderInfo
            )
            AliQRPayReplenishActivity.start(activity, it)
        }
        return result
    }
}
