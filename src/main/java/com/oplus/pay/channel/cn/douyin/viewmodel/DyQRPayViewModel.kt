/*
 * Holds the state of a QR payment screen and passes most payment work to `DyQRPayUseCase` and
 * `DouYinQuickPayUseCase`. Four `LiveData` flags (busy, cancel, refresh, result) are handed out as
 * mutable objects, so the screen both sets and observes them. `handleOrderResponse` parses the
 * order reply, keeps its `payReqId`, and broadcasts an `OpenChannelResult`. `sendCancelBroadcast`
 * uses the same local action to report a cancel. `queryPayResult` reduces the pre-pay lookup to a
 * single success or error value.
 */
package com.oplus.pay.channel.cn.douyin.viewmodel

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

import observer.PayResultObserver

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.cn.douyin.usecase.DouYinQuickPayUseCase
import com.oplus.pay.channel.cn.douyin.usecase.DyQRPayUseCase
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import json.GsonHolder

class DyQRPayViewModel : ViewModel() {

    /**
     * Set only by `handleOrderResponse`, from the parsed order response; it stays null until that
     * runs or if parsing gives no response.
     */
    var payReqId: String? = null
        private set

    /**
     * Set only when the activity is a `FragmentActivity`; for other activities the earlier value
     * stays in place.
     */
    var openChannelParams: OpenChannelParams? = null
        private set

    var orderNo: String? = null

    var orderInfo: OrderInfo? = null

    var orderResponse: OrderResponseV2? = null

    /**
     * Constructed with an explicit null value, so observers receive null first and must treat it
     * as "not yet set".
     */
    private val busyStatus = MutableLiveData<Boolean>(null)

    /**
     * The mutable instance itself is returned, not a read-only view, so callers can post busy
     * changes into it.
     */
    fun getBusyStatus(): MutableLiveData<Boolean> {
        return busyStatus
    }

    fun getCancelStatus(): MutableLiveData<Boolean> {
        return cancelStatus
    }

    fun getRefreshStatus(): MutableLiveData<Boolean> {
        return refreshStatus
    }

    fun getResultStatus(): MutableLiveData<Resource<Boolean>> {
        return resultStatus
    }

    private val cancelStatus = MutableLiveData<Boolean>(null)

    private val refreshStatus =  MutableLiveData<Boolean>(null)

    private val resultStatus =  MutableLiveData<Resource<Boolean>>(null)

    /**
     * Callers that need `openChannelParams` later must pass a `FragmentActivity` here.
     */
    fun saveOpenChannelParams(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        if (channelActivity is FragmentActivity) {
            this.openChannelParams = openChannelParamsObj.apply {
                toJson()
            }
        }
    }

    fun isRetryableError(captchaConfig: String?): Boolean {
        return DyQRPayUseCase.isRetryableError(captchaConfig)
    }

    fun isCaptchaCancel(captchaConfig: String?): Boolean {
        return DyQRPayUseCase.isCaptchaCancel(captchaConfig)
    }

    fun reportPayResult(orderNo: String?, outTradeId: String?, channelPayInfo: String?, thirdTradeNo: String?, amount: String?, currencyCode: String?) {
        // Each null argument is sent to the use case as an empty string.
        DyQRPayUseCase.reportPayResult(orderNo ?: "", outTradeId ?: "", channelPayInfo ?: "", thirdTradeNo ?: "", amount ?: "", currencyCode ?: "")
    }

    fun queryPayStatus(orderNo: String?, outTradeId: String?, payReqId: String?, token: String) {
        // Null ids become empty strings, but `token` must already be non-null.
        DyQRPayUseCase.queryPayResult(orderNo ?: "", outTradeId ?: "", payReqId ?: "", token)
    }

    fun cancelExpiredOrder(orderInfo: OrderInfo?, payOrder: String) {
        DyQRPayUseCase.cancelExpiredOrder(orderInfo, payOrder)
    }

    fun notifyPayResult(orderNo: String?, payCancel: Boolean) {
        DyQRPayUseCase.notifyPayResult(orderNo, payCancel)
    }

    fun handleOrderResponse(activity: Activity, json: String, orderInfo: OrderInfo) {
        // If parsing gives null, `payReqId` becomes null and the broadcast result below falls back
        // to an empty id.
        orderResponse = OrderResponseV2.fromJson(json)
        payReqId = orderResponse?.payReqId
        val lbm = LocalBroadcastManager.getInstance(activity)
        // The action is scoped to the partner and pay type of the order
        val intent = Intent().apply {
            // Same action format as sendCancelBroadcast. For example, partner "P1" and pay type
            // "dy" give "com.oplus.pay.cn.obritro.qrpay.replenish.P1.dy".
            action = "com.oplus.pay.cn.obritro.qrpay.replenish." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType
        }

        // Carries the pay type and request id under the key `extra_open_channel_params`; receivers
        // of this action tell it apart from a cancel by the extra they find.
        val result = OpenChannelResult(orderInfo.payType, orderResponse?.payReqId ?: "", true)
        intent.putExtra("extra_open_channel_params", result)
        lbm.sendBroadcast(intent)
    }


    fun launchPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        return DyQRPayUseCase.startNativePay(activity, orderInfo)
    }

    fun payWithChannel(activity: ComponentActivity, orderId: String?, outOrderId: String?, orderInfo: OrderInfo?, payChannelInfo: String?, isComboBalanceSwitch: Boolean): Boolean {
        // The Boolean comes straight from the use case's safety-tip check.
        return DyQRPayUseCase.checkSafeTip(activity, orderId, outOrderId, orderInfo, payChannelInfo, isComboBalanceSwitch)
    }

    fun unregisterObserver(observer: PayResultObserver) {
        DyQRPayUseCase.unregisterObserver(observer)
    }

    /**
     * `cancelPay` defaults to true, so a plain call reports a cancel.
     */
    fun sendCancelBroadcast(activity: Activity, orderInfo: OrderInfo?, cancelPay: Boolean = true) {
        val lbm = LocalBroadcastManager.getInstance(activity)
        // With a null `orderInfo`, Kotlin concatenation gives an action ending in `.null.null`,
        // which no order-scoped receiver would match.
        val intent = Intent().apply { action = "com.oplus.pay.cn.obritro.qrpay.replenish." + orderInfo?.bizExt?.partnerCode + '.' + orderInfo?.payType }
        intent.putExtras(Bundle().apply { putBoolean("extra_cancel_channel_pay", cancelPay) })
        lbm.sendBroadcast(intent)
    }

    fun queryPayResult(outOrderId: String?): LiveData<Resource<String>> {
        // Re-emits the use case result in simpler form; the source stays attached for the life of
        // the returned `LiveData`.
        val mediatorLiveData = MediatorLiveData<Resource<String>>()
        val liveData = DyQRPayUseCase.getPrePayResult(outOrderId)
        mediatorLiveData.addSource(liveData) { rs ->
            when (rs?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DyQRPayViewModel", "orderStatus:" + rs.data?.status)
                    // Only the exact order status "OK" counts as paid. Any other status, such as
                    // "WAIT", becomes an error that carries the response code and the data
                    // serialized as JSON.
                    if (rs.data?.status == "OK") {
                        mediatorLiveData.value = Resource.success()
                    } else {
                        // A null code becomes the string "null" in the template.
                        mediatorLiveData.value = Resource.errorWithCode("${rs.code}", "order status not ok", GsonHolder.toJson(rs.data ?: ""))
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("DyQRPayViewModel", "orderStatus#ERROR:" + rs.message + " " + rs.code)
                    // The message and code are passed through as strings; missing data is
                    // serialized from an empty string.
                    mediatorLiveData.value = Resource.errorWithCode("${rs.code}", "${rs.message}", GsonHolder.toJson(rs.data ?: ""))
                }
                else -> {
                }
            }
        }
        return mediatorLiveData
    }
    
    fun registerObserver(observer: PayResultObserver) {
        DyQRPayUseCase.registerObserver(observer)
    }

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        // Should be paired with `unregisterOutcomesReceiver` using the same activity and receiver.
        DouYinQuickPayUseCase.registerCreateDoneReceiver(activity, outComesReceiver)
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        DouYinQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }
}
