/*
 * Provides the WeChat QR payment channel, found through its ARouter path. Both entry points
 * register a local broadcast receiver on an action built from partner and payment identifiers.
 * They then hand the work to UI code and return a LiveData that stays empty until that receiver
 * fires. replenishAndPay also records a channel routing trace and opens WxQRPayReplenishActivity,
 * while pay passes the params to the activity's WxQRPayViewModel.
 */
package com.oplus.pay.channel.cn.wx.qrpay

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
import com.oplus.pay.channel.cn.wx.ui.WxQRPayReplenishActivity
import com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import app.log.logEvent
import app.pay.trace.DradaRelHelper
import json.GsonHolder
import java.util.LinkedHashMap

/**
 * Keep stops shrinking from removing this class, which is reached through its route path rather
 * than referenced directly.
 */
@Route(path = "/wxQRCodepay/NORMAL_PAY/provider")
@Keep
open class WxQRpayChannelHandler : IChannelProvider {

    /**
     * The class has no fields; each call creates its own receiver and LiveData.
     */
    override fun init(context: Context) {
    }

    override fun replenishAndPay(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<OpenChannelResult>> {
        // Records the start of channel routing, marked successful with a fixed status code; a
        // missing prePayToken is sent as an empty string.
        DradaRelHelper.buildTraceParams(
            order = orderInfo.bizExt.partnerOrder,
            prePayToken = orderInfo.bizExt.prePayToken ?: "",
            processToken = orderInfo.bizExt.processToken,
            routingMethod = "replenishAndPay",
            outputResult = GsonHolder.toJson(LinkedHashMap<String, String?>().apply { put("partnerCode", orderInfo.bizExt.partnerCode) }),
            payType = DradaRelHelper.buildOrderPath(orderInfo),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg = ""
        ).apply {
            PayLogUtil.logEvent("WxQRpayChannelHandler", this)
            DradaRelHelper.uploadChannelRoutingStart(this)
        }

        val resultLiveData: MutableLiveData<Resource<OpenChannelResult>> = MutableLiveData()
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        val replenishPayResultReceiver = ReplenishPayResultReceiver(resultLiveData)
        // The action must match what the replenish screen broadcasts. For partnerCode "P" and
        // payType "Q" it is com.oplus.pay.cn.wx.qrpay.replenish.P.Q.
        val filter =
            IntentFilter("com.oplus.pay.cn.wx.qrpay.replenish" + "." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType)
        // The receiver is registered before the activity starts, so a listener is already waiting
        // when the result is broadcast.
        localBroadcastManager.registerReceiver(replenishPayResultReceiver, filter)
        val bundle = Bundle()
        bundle.putSerializable("orderInfo", orderInfo)
        WxQRPayReplenishActivity.start(activity, bundle)

        return resultLiveData
    }

    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ): Boolean {
        // Returns true for every code, type and extra info.
        return true
    }

    /**
     * 开始支付就需要设置一个Receiver，接收支付结果的广播
     */
    override fun pay(
        activity: Activity,
        openChannelParams: OpenChannelParams
    ): LiveData<Resource<OpenChannelResult>> {
        PayLogUtil.logInfoWithTag("WxQRpayChannelHandler", "pay#:$openChannelParams")
        // A MediatorLiveData is used here as a plain MutableLiveData, with no sources added.
        val resultLiveData: MutableLiveData<Resource<OpenChannelResult>> = MediatorLiveData()
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)

        val payResultReceiver = PayResultReceiver(resultLiveData, openChannelParams)
        val filter = IntentFilter().apply {
            // The receiver also compares the full params JSON, so two payments that share
            // partnerCode and paymentCode do not answer each other.
            addAction("com.oplus.pay.cn.wx.qrpay." + openChannelParams.bizExt.partnerCode + "." + openChannelParams.paymentCode)
        }
        localBroadcastManager.registerReceiver(payResultReceiver, filter)

        // Only a FragmentActivity can host the view model. For other activities the receiver is
        // registered, but no params are passed on.
        if (activity is FragmentActivity) {
            // The view model is scoped to this activity, so other code asking the same activity's
            // ViewModelProvider gets this instance with these params.
            with(ViewModelProvider(activity).get(WxQRPayViewModel::class.java)) {
                setOpenChannelParams(activity, openChannelParams)
                replenishResult.value = true
            }
        }
        return resultLiveData
    }
}
