/*
 * A ViewModel for a quick-pay channel screen that keeps the screen's state in LiveData fields and
 * hands most work to DouYinQuickPayUseCase, returning its LiveData or Boolean results unchanged.
 * It builds and sends two local broadcasts itself: a replenish result after an order response is
 * parsed, and a cancel signal. Both use one action pattern made of a fixed prefix, the partner
 * code and the pay type, so one receiver for that action gets both and tells them apart by their
 * extras. Registering and unregistering receivers is passed through to the use case.
 */
package com.oplus.pay.channel.cn.douyin.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.cn.douyin.usecase.DouYinQuickPayUseCase
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import java.lang.ref.SoftReference
import account.SingleLiveEvent

class DouYinQuickPayViewModel : ViewModel() {
    val openChannelParams = MutableLiveData<OpenChannelParams?>(null)
    val orderInfo = MutableLiveData<OrderInfo?>(null)
    val quickPayToken = MutableLiveData<String?>(null)
    val payReqId = MutableLiveData<String?>(null)
    val loadingState = MutableLiveData<Boolean?>(null)
    /**
     * Holds the toJson form of the params and is written only in postOpenChannelParams, next to
     * openChannelParams.
     */
    private val openChannelParamsJson = MutableLiveData<String>()
    val cancelFlag = MutableLiveData<Boolean?>(null)
    val verifyFlag = MutableLiveData<Boolean?>(null)
    /**
     * Starts at false, while the nullable flags above start at null.
     */
    val loadingFlag = MutableLiveData(false)
    val payStatusEvent = SingleLiveEvent(false)

    fun verifyPwdTicket(
        activity: Activity,
        orderInfo: OrderInfo,
        pwdTicket: String
    ): LiveData<Resource<String>> {
        // The use case's LiveData is returned as is; the view model keeps no copy of the result.
        return DouYinQuickPayUseCase.signAndPay(activity, orderInfo, pwdTicket)
    }

    /**
     * 查询抖音免密支付验证结果
     */
    fun queryQuickPayVerify(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<OpenQuickPayVerifyResult>? {
        // The result is nullable, so callers must handle null as well as an observed value.
        return DouYinQuickPayUseCase.openQuickPayVerify(activity, orderInfo)
    }

    /**
     * 支付的入口
     */
    fun payWithLoading(
        activity: Activity,
        orderInfo: OrderInfo,
        isAfterCertification: Boolean,
        isNeedOpenService: Boolean,
        payType: OrderType?,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ): LiveData<Resource<String>> {
        // isNeedOpenService is passed before isAfterCertification, the reverse of this method's
        // parameter order. The loading callback stays behind a SoftReference, so garbage
        // collection can clear it before it is called.
        return DouYinQuickPayUseCase.pay(
            activity,
            orderInfo,
            payType,
            isNeedOpenService,
            isAfterCertification,
            loadingTypeFunc
        )
    }

    fun unregisterQuickPayReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        DouYinQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }

    fun setChannelLoading(quickPayToken: String?, isNeedOpenService: Boolean) {
        DouYinQuickPayUseCase.replenishPayResult(quickPayToken, isNeedOpenService)
    }

    fun postOpenChannelParams(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        // Callers that are not a FragmentActivity change nothing. Otherwise the JSON copy is set
        // before the object.
        if (channelActivity is FragmentActivity) {
            openChannelParamsJson.value = openChannelParamsObj.toJson()
            openChannelParams.value = openChannelParamsObj
        }
    }

    fun checkPayAvailable(payType: String?):Boolean {
        // Returns what the use case's dismiss-loading check reports for this pay type.
        return DouYinQuickPayUseCase.isDismissLoadingCode(payType)
    }

    fun checkPayEnabled(payType: String?):Boolean {
        // Returns what the use case's show-loading check reports for this pay type.
        return DouYinQuickPayUseCase.isShowLoadingCode(payType)
    }

    fun checkPartnerSupported(payType: String?):Boolean {
        // Returns what the use case's captcha-cancel check reports for this pay type.
        return DouYinQuickPayUseCase.isCaptchaCancelCode(payType)
    }

    fun startPayment(
        activity: ComponentActivity,
        quickPayToken: String?,
        payType: String?,
        orderInfo: OrderInfo?,
        extra: String?,
        isEnabled: Boolean
    ):Boolean {
        return DouYinQuickPayUseCase.checkSafeTip(activity, quickPayToken, payType, orderInfo, extra, isEnabled)
    }

    fun onPayResult(code: String, message: String, token: String, partnerOrder: String) {
        DouYinQuickPayUseCase.uploadPayErrorTrace(code, message, token, partnerOrder)
    }

    fun reportPayStatus(
        payType: String?,
        payReqId: String?,
        orderId: String?,
        prePayId: String?,
        code: String?,
        message: String?,
        ext: BizExt?
    ) {
        // Each null string becomes an empty string, while ext is passed on even when null.
        DouYinQuickPayUseCase.uploadPayTypeTrace(
            payType ?: "",
            payReqId ?: "",
            orderId ?: "",
            prePayId ?: "",
            code ?: "",
            message ?: "",
            ext
        )
    }

    fun checkOrderSupported(orderInfo: OrderInfo?):Boolean {
        return DouYinQuickPayUseCase.isFreePwdUnsigned(orderInfo)
    }

    /**
     * 解析下单结果并发送补单广播
     */
    fun sendReplenishIntent(activity: Activity, json: String, orderInfo: OrderInfo) {
        // A null parse result leaves payReqId null and sends an empty payReqId in the result
        // extra.
        val response = OrderResponseV2.fromJson(json)
        payReqId.value = response?.payReqId
        val broadcastManager = LocalBroadcastManager.getInstance(activity)
        val intent = Intent()
        // For partner code P1 and pay type X, the action is the prefix followed by "P1.X".
        intent.action =
            "com.oplus.pay.cn.obritro.quickpay.replenish." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType
        intent.putExtra(
            "extra_open_channel_params",
            OpenChannelResult(orderInfo.payType, response?.payReqId ?: "", true)
        )
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * With the defaults, the use case gets a null status, false and true.
     */
    fun updateChannelStatus(status: String? = null, firstFlag: Boolean = false, secondFlag: Boolean = true) {
        DouYinQuickPayUseCase.notifyPayResult(status, firstFlag, secondFlag)
    }

    /**
     * 发送取消渠道支付的广播
     */
    fun sendCancelChannelPay(
        activity: Activity,
        orderInfo: OrderInfo?,
        cancelFlag: Boolean = true
    ) {
        val broadcastManager = LocalBroadcastManager.getInstance(activity)
        val intent = Intent()
        // Kotlin templates print null as the text "null", so a null orderInfo gives an action
        // ending in ".null.null".
        intent.action =
            "com.oplus.pay.cn.obritro.quickpay.replenish.${orderInfo?.bizExt?.partnerCode}.${orderInfo?.payType}"
        val bundle = Bundle()
        // Only this Boolean extra is sent, with no OpenChannelResult, which sets it apart from the
        // replenish broadcast on the same action.
        bundle.putBoolean("extra_cancel_channel_pay", cancelFlag)
        intent.putExtras(bundle)
        broadcastManager.sendBroadcast(intent)
    }

    fun sendFreshPayType(prePayId: String?, payType: String, payToken: String? = null) {
        DouYinQuickPayUseCase.sendFreshPayType(prePayId, payType, payToken)
    }

    fun queryPayResult(
        params: OpenChannelParams?
    ): LiveData<Resource<String>> {
        // The use case's LiveData is returned as is, and a null params is passed straight through.
        return DouYinQuickPayUseCase.queryPayResult(params)
    }

    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        DouYinQuickPayUseCase.registerCreateDoneReceiver(activity, outComesReceiver)
    }

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        DouYinQuickPayUseCase.registerOutcomesReceiver(activity, outComesReceiver)
    }
}
