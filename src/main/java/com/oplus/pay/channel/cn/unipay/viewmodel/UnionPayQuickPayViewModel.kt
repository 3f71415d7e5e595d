/*
 * Acts as a thin view-model layer between a payment screen and UnionPayQuickPayUseCase. Most
 * methods forward their arguments straight to the use case and return its result. The class's own
 * state is a set of LiveData holders that the screen observes and can write, because the getters
 * hand out the mutable objects. The two broadcast methods build a local intent whose action is
 * keyed by partner code and pay type, so a receiver must listen on that same action to get it.
 */
package com.oplus.pay.channel.cn.unipay.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.cn.unipay.usecase.UnionPayQuickPayUseCase
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2
import java.lang.ref.SoftReference
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class UnionPayQuickPayViewModel : ViewModel() {
    private val openChannelParams = MutableLiveData<OpenChannelParams?>(null)
    private val orderInfo = MutableLiveData<OrderInfo?>(null)
    private val returnCode = MutableLiveData<String?>(null)
    private val payReqId = MutableLiveData<String?>(null)
    private val loading = MutableLiveData<Boolean?>(null)

    /**
     * Unlike the other holders this one starts with no value, and openChannel is the only place in
     * this class that writes it.
     */
    private val paramsJson = MutableLiveData<String?>()

    private val channelAvailable = MutableLiveData<Boolean?>(null)
    private val quickPayEnabled = MutableLiveData<Boolean?>(null)

    fun getLoading() = loading

    fun getOpenChannelParams() = openChannelParams

    fun getOrderInfo() = orderInfo

    fun getPayReqId() = payReqId

    /**
     * The getters expose the MutableLiveData itself, so observers can also post values into this
     * state.
     */
    fun getReturnCode(): MutableLiveData<String?> = returnCode

    fun getChannelAvailable(): MutableLiveData<Boolean?> = channelAvailable

    fun getQuickPayEnabled(): MutableLiveData<Boolean?> = quickPayEnabled

    /**
     * Nothing is stored unless the activity is a FragmentActivity. Setting value needs the main
     * thread, so call this from the UI thread.
     */
    fun openChannel(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        (channelActivity as? FragmentActivity)?.apply {
            // The JSON is written before the params object, so an observer of openChannelParams
            // already finds paramsJson filled in.
            paramsJson.value = openChannelParamsObj.toJson()
            openChannelParams.value = openChannelParamsObj
        }
    }

    /**
     * The result comes from the use case's dismiss-loading check on the code. The method name is
     * not how the result is worked out.
     */
    fun isBankSupported(returnCode: String?) =
        UnionPayQuickPayUseCase.isDismissLoadingCode(returnCode)
    fun isBankRestricted(returnCode: String?) =
        UnionPayQuickPayUseCase.isShowLoadingCode(returnCode)
    fun isAccountUsable(returnCode: String?) =
        UnionPayQuickPayUseCase.isCaptchaCancelCode(returnCode)

    fun startQuickPay(
        activity: ComponentActivity,
        returnCode: String?,
        token: String?,
        orderInfo: OrderInfo?,
        debugUrl: String?,
        isQuickPay: Boolean
    ) = UnionPayQuickPayUseCase.checkSafeTip(
        activity,
        returnCode,
        token,
        orderInfo,
        debugUrl,
        isQuickPay
    )

    fun notifyPayResult(code: String, message: String, token: String, partnerOrder: String) {
        UnionPayQuickPayUseCase.uploadTrace(code, message, token, partnerOrder)
    }

    /**
     * Each nullable string becomes "" before it is forwarded, so the use case never gets null for
     * these. bizExt is passed through as it is, nulls included.
     */
    fun launchPayment(
        orderSysCode: String?,
        orderOuterCode: String?,
        orderTradeCode: String?,
        channelCallPayType: String?,
        orderPayStatus: String?,
        returnCode: String?,
        bizExt: BizExt?
    ) = UnionPayQuickPayUseCase.uploadExtTrace(
        orderSysCode.orEmpty(),
        orderOuterCode.orEmpty(),
        orderTradeCode.orEmpty(),
        channelCallPayType.orEmpty(),
        orderPayStatus.orEmpty(),
        returnCode.orEmpty(),
        bizExt
    )

    /**
     * The use case's result is cast to LiveData<Resource<String>> without a check, so a different
     * payload type only fails when an observer reads it.
     */
    fun requestPayResult(openChannelParamsObj: OpenChannelParams?): LiveData<Resource<String>> =
        UnionPayQuickPayUseCase.getPayResult(openChannelParamsObj) as LiveData<Resource<String>>

    fun registerOutcomeReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) =
        UnionPayQuickPayUseCase.registerOutcomesReceiver(activity, outComesReceiver)

    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) =
        UnionPayQuickPayUseCase.registerCreateDoneReceiver(activity, outComesReceiver)

    fun removeOutcomeReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) =
        UnionPayQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)

    fun notifyChannelResult(
        channelName: String?,
        success: Boolean,
        isLastEnabled: Boolean
    ) = UnionPayQuickPayUseCase.notifyPayResult(channelName, success, isLastEnabled)

    /**
     * Arguments are reordered for the use case: orderType and isQuickPay come before
     * activeLoading. The loading callback is held softly, so it can be cleared before the use case
     * calls it.
     */
    fun startOrderPayment(
        activity: Activity,
        orderInfo: OrderInfo,
        activeLoading: Boolean,
        isQuickPay: Boolean,
        orderType: OrderType?,
        loadingTypeFunc: SoftReference<Function1<Boolean, Unit>>
    ): LiveData<Resource<String>> = UnionPayQuickPayUseCase.payWithOrder(
        activity,
        orderInfo,
        orderType,
        isQuickPay,
        activeLoading,
        loadingTypeFunc
    )

    fun replenishPay(
        json: String?,
        isChannelCancel: Boolean
    ) = UnionPayQuickPayUseCase.replenishPay(json, isChannelCancel)

    fun sendCancelBroadcast(
        activity: Activity,
        orderInfo: OrderInfo?,
        cancelChannelPay: Boolean = true
    ) {
        // The broadcast stays within this app's process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent().also {
            // With partnerCode "P1" and payType "wx" the action ends in "replenish.P1.wx". If
            // orderInfo is null, both parts interpolate as "null".
            it.action =
                "com.oplus.pay.cn.unionpay.quickpay.replenish." + "${orderInfo?.bizExt?.partnerCode}.${orderInfo?.payType}"
            val bundle = Bundle()
            // The default true means callers that omit the flag signal that the channel payment
            // was cancelled.
            bundle.putBoolean("extra_cancel_channel_pay", cancelChannelPay)
            it.putExtras(bundle)
        })
    }

    fun sendReplenishBroadcast(
        activity: Activity,
        json: String,
        orderInfo: OrderInfo
    ) {
        val response = OrderResponseV2.fromJson(json)
        // payReqId is updated before the broadcast goes out. If parsing yields null, the LiveData
        // is set to null and the result below carries "".
        payReqId.value = response?.payReqId
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent().also {
            // This is the same action format as sendCancelBroadcast, so one receiver gets both the
            // cancel intents and the replenish intents.
            it.action =
                "com.oplus.pay.cn.unionpay.quickpay.replenish." + "${orderInfo.bizExt.partnerCode}.${orderInfo.payType}"
            it.putExtra(
                "extra_open_channel_params", OpenChannelResult(
                    orderInfo.payType, response?.payReqId ?: "", true
                )
            )
        })
    }

    /**
     * The three codes are forwarded unchanged and may be null.
     */
    fun reportPayFailure(
        orderSysCode: String?,
        orderTradeCode: String?,
        channelCallPayType: String?
    ) = UnionPayQuickPayUseCase.sendFreshPayType(
        orderSysCode,
        orderTradeCode,
        channelCallPayType
    )
}
