/*
 * Backs the QR-code WeChat pay screen. Most methods forward straight to WxQRPayUseCase. The view
 * model itself keeps the session's order state: params, order, token, pay request id and parsed
 * response. It builds two flows of its own. queryPayResult turns the use case's pre-pay result
 * into a success or error Resource, and replenishPay and sendCancelBroadcast send local broadcasts
 * on one action built from partner code and pay type, told apart only by their extras.
 */
package com.oplus.pay.channel.cn.wx.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import observer.PayResultObserver
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.cn.wx.usecase.WxQRPayUseCase
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2
import json.GsonHolder

class WxQRPayViewModel : ViewModel() {

    /**
     * Set only through setOpenChannelParams, and only when the caller passes a FragmentActivity.
     */
    var openChannelParams: OpenChannelParams? = null
        private set

    var orderInfo: OrderInfo? = null

    var payToken: String? = null
    /**
     * Written only by replenishPay from the parsed order response; stays null until then, or if
     * the response has no id.
     */
    var payReqId: String? = null
        private set

    var orderResponse: OrderResponseV2? = null
    /**
     * These LiveData fields start as null rather than false, so an observer can tell "not yet set"
     * from an explicit false.
     */
    val loading = MutableLiveData<Boolean>(null)

    val cancelResult = MutableLiveData<Boolean>(null)
    val replenishResult = MutableLiveData<Boolean>(null)

    fun registerReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        WxQRPayUseCase.registerReceiver(activity, outComesReceiver)
    }

    fun unregisterReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        WxQRPayUseCase.unregisterReceiver(activity, outComesReceiver)
    }

    /**
     * For any other Activity type the call does nothing, and an earlier stored value stays in
     * place.
     */
    fun setOpenChannelParams(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        val owner = channelActivity as? FragmentActivity
        if (owner != null) {
            openChannelParamsObj.toJson()
            openChannelParams = openChannelParamsObj
        }
    }

    fun isPaySupported(payType: String?): Boolean {
        // The answer comes from WxQRPayUseCase.isCaptchaCancel; a null pay type is passed through
        // unchanged.
        return WxQRPayUseCase.isCaptchaCancel(payType)
    }

    val payResultLiveData = MutableLiveData<Resource<Boolean>>(null)

    fun logPayEvent(
        closeReason: String?,
        result: String?,
        errorCode: String?,
        resultMsg: String?,
        payState: String?,
        source: String?
    ) {
        // Each null argument becomes an empty string before it reaches WxQRPayUseCase.startWxPay.
        WxQRPayUseCase.startWxPay(
            closeReason.orEmpty(),
            result.orEmpty(),
            errorCode.orEmpty(),
            resultMsg.orEmpty(),
            payState.orEmpty(),
            source.orEmpty()
        )
    }

    fun submitPayRecord(orderNo: String?, transNo: String?, payAmt: String?, token: String) {
        // token is non-null by type; the other three are turned into empty strings when null.
        WxQRPayUseCase.payWithToken(
            orderNo.orEmpty(),
            transNo.orEmpty(),
            payAmt.orEmpty(),
            token
        )
    }

    fun startPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        // Hands back the use case's LiveData itself, without wrapping or mapping it.
        return WxQRPayUseCase.startNativePay(activity, orderInfo)
    }

    fun startWxQrPay(
        activity: ComponentActivity,
        token: String?,
        orderNo: String?,
        orderInfo: OrderInfo?,
        payType: String?,
        isFoldOrDrop: Boolean
    ): Boolean {
        // The Boolean comes straight from WxQRPayUseCase.checkSafeTip, and every argument, nulls
        // included, passes through as given.
        return WxQRPayUseCase.checkSafeTip(
            activity,
            token,
            orderNo,
            orderInfo,
            payType,
            isFoldOrDrop
        )
    }

    fun isPayFinished(payType: String?): Boolean {
        // The answer comes from WxQRPayUseCase.isRetryableErrorCode for the given pay type.
        return WxQRPayUseCase.isRetryableErrorCode(payType)
    }

    /**
     * Queries the payment result of the order
     */
    fun queryPayResult(orderNo: String?): LiveData<Resource<String>> {
        // A new mediator is made on each call. MediatorLiveData only listens to its source while
        // it has an active observer, so the caller must observe the returned value for the result
        // to arrive. Statuses other than SUCCESS and ERROR leave it unset.
        val payResult = MediatorLiveData<Resource<String>>()
        val livePrePayResult = WxQRPayUseCase.getPrePayResult(orderNo)
        payResult.addSource(livePrePayResult) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("WxQRPayViewModel", "orderStatus:${it?.data?.status}")
                    // Only the exact status string OK counts as paid. Any other status, null
                    // included, becomes an error carrying the response code and the serialized
                    // data.
                    if (it?.data?.status == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode(
                            it?.code.toString(),
                            "order status not ok",
                            GsonHolder.toJson(it?.data ?: "")
                        )
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("WxQRPayViewModel", "orderStatus#ERROR:${it?.message} ${it?.code}")
                    // A null code or message is rendered by toString as the text null, not left
                    // empty.
                    payResult.value = Resource.errorWithCode(
                        it?.code.toString(),
                        it?.message.toString(),
                        GsonHolder.toJson(it?.data ?: "")
                    )
                }
                else -> {
                    //do nothing
                }
            }
        }
        return payResult
    }

    /**
     * Parses the order response and broadcasts a replenish result for the order
     */
    fun replenishPay(activity: Activity, json: String, orderInfo: OrderInfo) {
        // The response is kept on the view model, so orderResponse and payReqId stay readable
        // after the broadcast.
        orderResponse = OrderResponseV2.fromJson(json)
        payReqId = orderResponse?.payReqId

        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        val intentReplenish = Intent()

        // With partnerCode P1 and payType wx, the action is
        // com.oplus.pay.cn.wx.qrpay.replenish.P1.wx. sendCancelBroadcast builds the same action,
        // so one receiver gets both broadcasts.
        val action = "com.oplus.pay.cn.wx.qrpay.replenish.${orderInfo.bizExt.partnerCode}.${orderInfo.payType}"
        intentReplenish.action = action
        // A missing payReqId is sent as an empty string rather than null.
        intentReplenish.putExtra(
            "extra_open_channel_params",
            OpenChannelResult(orderInfo.payType, orderResponse?.payReqId ?: "", true)
        )
        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        localBroadcastManager.sendBroadcast(intentReplenish)
    }

    fun notifyCancel(payToken: String?, payState: Boolean) {
        WxQRPayUseCase.notifyPayResult(payToken, payState)
    }

    fun addObserver(observer: PayResultObserver) {
        WxQRPayUseCase.addObserver(observer)
    }

    fun removeObserver(observer: PayResultObserver) {
        WxQRPayUseCase.removeObserver(observer)
    }

    fun startPayOrder(orderInfo: OrderInfo?, payOrder: String) {
        // Forwards to WxQRPayUseCase.cancelExpiredOrder; a null orderInfo is passed on as is.
        WxQRPayUseCase.cancelExpiredOrder(orderInfo, payOrder)
    }

    /**
     * Send an order cancel broadcast
     */
    fun sendCancelBroadcast(activity: Activity, info: OrderInfo?, isClosed: Boolean = true) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        val intentCancel = Intent()
        // With a null info, both template parts render as null, giving an action that ends in
        // .null.null.
        val cancel = "com.oplus.pay.cn.wx.qrpay.replenish.${info?.bizExt?.partnerCode}.${info?.payType}"
        intentCancel.action = cancel;
        val bundle = Bundle()
        // This boolean extra is absent from the replenish broadcast, so a receiver on the shared
        // action can use it to tell a cancel apart.
        bundle.putBoolean("extra_cancel_channel_pay", isClosed)
        intentCancel.putExtras(bundle)
        localBroadcastManager.sendBroadcast(intentCancel)
    }
}
