/*
 * Connects the Douyin QR pay channel to the payment flow, where results come back as local
 * broadcasts instead of return values. Both replenishAndPay and pay create a LiveData, register a
 * receiver that will fill it, start the matching UI step and return the LiveData empty at once.
 * replenishAndPay first reports a channel-routing trace, listens on an action built from partner
 * code and pay type, and opens DyQRPayReplenishActivity with the order. pay listens on an action
 * built from partner code and payment code, and hands the params to the activity-scoped
 * DyQRPayViewModel when the activity is a FragmentActivity.
 */
package com.oplus.pay.channel.cn.douyin.qrpay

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
import com.oplus.pay.channel.cn.douyin.ui.DyQRPayReplenishActivity
import com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import json.GsonHolder
import app.log.logEvent
import app.payment.route.PaymentTraceRouter

@Route(path = "/douyinQRCodepay/NORMAL_PAY/provider")
@Keep
open class DouYinQRpayChannelHandler : IChannelProvider {
    /**
     * Nothing is set up here, so replenishAndPay and pay need no prior call.
     */
    override fun init(context: Context?) {
    }
    /**
     * Returns true whatever the code, type or extra info are.
     */
    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ) = true

    override fun replenishAndPay(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<OpenChannelResult>> {
        // 记录并上报渠道路由埋点
        PaymentTraceRouter.buildTraceMap(
            processToken = orderInfo.bizExt.processToken,
            order = orderInfo.bizExt.partnerOrder,
            prePayToken = orderInfo.bizExt.prePayToken ?: "",
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg = "",
            routingMethod = "replenishAndPay",
            payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
            outputResult = GsonHolder.toJson(mutableMapOf<String, String>().apply {
                put("partnerCode", orderInfo.bizExt.partnerCode)
            })
        ).apply {
            // The same trace map is logged and then uploaded as the routing start.
            PayLogUtil.logEvent("DouYinQRpayChannelHandler", this)

            PaymentTraceRouter.uploadChannelRoutingStart(
                this
            )
        }
        val liveData = MutableLiveData<Resource<OpenChannelResult>>()

        // The receiver is registered before the activity starts, so a result sent from it has
        // somewhere to land. For partner code P1 and pay type T the action ends in replenish.P1.T,
        // and the sender must build the same string.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            ReplenishPayResultReceiver(liveData),
            IntentFilter("com.oplus.pay.cn.obritro.qrpay.replenish.${orderInfo.bizExt.partnerCode}.${orderInfo.payType}")
        )
        val bundle = Bundle()
        // OrderInfo travels as a Serializable under the key orderInfo.
        bundle.putSerializable("orderInfo", orderInfo)
        DyQRPayReplenishActivity.start(activity, bundle)
        return liveData
    }

    override fun pay(
        activity: Activity,
        openChannelParams: OpenChannelParams
    ): LiveData<Resource<OpenChannelResult>> {
        PayLogUtil.logInfoWithTag("DouYinQRpayChannelHandler", "pay#:$openChannelParams")
        // The returned LiveData stays empty until PayResultReceiver gets a broadcast whose params
        // match these.
        val liveData = MediatorLiveData<Resource<OpenChannelResult>>()
        // 注册广播接收器,返回的数据通过广播获得
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            PayResultReceiver(liveData, openChannelParams),
            IntentFilter().apply {
                // Unlike the replenish action, this one uses paymentCode rather than payType and
                // has no replenish segment.
                addAction("com.oplus.pay.cn.obritro.qrpay.${openChannelParams.bizExt.partnerCode}.${openChannelParams.paymentCode}")
            }
        )
        // For any other Activity the receiver is still registered, but the view model is not told
        // about the params.
        if (activity is FragmentActivity) {
            val dyQRPayViewModel =
                ViewModelProvider(activity).get(DyQRPayViewModel::class.java)
            // ViewModelProvider(activity) gives the view model tied to this activity, so other
            // code using that activity's store gets the same instance; the params are saved before
            // the refresh flag is set.
            dyQRPayViewModel.saveOpenChannelParams(activity, openChannelParams)
            dyQRPayViewModel.getRefreshStatus().value = true
        }
        return liveData
    }
}
