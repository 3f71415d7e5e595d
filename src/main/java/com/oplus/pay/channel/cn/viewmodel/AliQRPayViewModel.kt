/*
 * Holds the state of an Alipay QR payment screen and relays its actions. Most methods forward
 * straight to AliQRPayUseCase or AlipayQuickPayUseCase, while replenishPayOrder, cancelChannelPay
 * and notifyTradeCenterSpecialAction send local broadcasts whose actions are built from the
 * order's partner code. replenishPayOrder also parses the order response JSON and keeps it with
 * its payReqId. queryPayResult turns the use case's outcome stream into a success or error
 * Resource. Receivers and observers added through the register and add methods are undone by the
 * unregister and remove methods, which take the same instances.
 */
package com.oplus.pay.channel.cn.viewmodel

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
import com.oplus.pay.channel.cn.ali.usecase.AliQRPayUseCase
import com.oplus.pay.channel.cn.ali.usecase.AlipayQuickPayUseCase
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2

import json.GsonHolder

class AliQRPayViewModel : ViewModel() {
    /**
     * Set only through saveOpenChannelParams, and only when the caller is a FragmentActivity;
     * stays null otherwise.
     */
    var openChannelParams: OpenChannelParams? = null
        private set
    var orderInfo: OrderInfo? = null
    var channelToken: String? = null
    /**
     * Set only by replenishPayOrder from the parsed order response; null before that call or when
     * the response carries no payReqId.
     */
    var payReqId: String? = null
        private set
    var orderResponse: OrderResponseV2? = null

    /**
     * Each result flag starts as null, so observers can tell a result that has not been reported
     * yet apart from false.
     */
    val paySuccess: MutableLiveData<Boolean> = MutableLiveData(null)
    val payCancelled: MutableLiveData<Boolean> = MutableLiveData(null)
    val payChecked: MutableLiveData<Boolean> = MutableLiveData(null)
    val payResult: MutableLiveData<Resource<Boolean>> = MutableLiveData(null)

     /**
      * Hands back the use case's LiveData directly; nothing is cached in this ViewModel.
      */
     fun queryPayStatus(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        return AliQRPayUseCase.nativePay(activity, orderInfo)
    }

     fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        AlipayQuickPayUseCase.registerOutcomesReceiver(activity, outComesReceiver)
    }

     fun addChannelObserver(observer: PayResultObserver) {
        AliQRPayUseCase.addPayObserver(observer)
    }

     fun saveOpenChannelParams(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        // Any other Activity type leaves openChannelParams as it was.
        if (channelActivity is FragmentActivity) {
            openChannelParamsObj.toJson()
            openChannelParams = openChannelParamsObj
        }
    }

     fun canPay(msgCode: String?): Boolean {
        return AliQRPayUseCase.isCancelCode(msgCode)
    }

     fun startQrPay(activity: ComponentActivity, prepayId: String?, tradeNo: String?, orderInfo: OrderInfo?, channelType: String?, isPay: Boolean): Boolean {
        return AliQRPayUseCase.checkSafeTip(activity, prepayId, tradeNo, orderInfo, channelType, isPay)
    }

     fun startPayWithParams(tradeNo: String?, channelType: String?, prepayId: String?, cpOrderId:String?,packageName:String?,bizData: String?) {
        // Each null argument is passed on as an empty string.
        AliQRPayUseCase.launchPay(tradeNo ?: "", channelType ?: "", prepayId ?: "", cpOrderId ?: "", packageName?:"", bizData ?: "")
    }

     fun submitPayToken(tradeNo: String?, extToken: String?, imei:String?, token: String) {
        // Null tradeNo, extToken and imei become empty strings, while token must already be
        // non-null.
        AliQRPayUseCase.launchPayWithToken(tradeNo ?: "", extToken ?: "", imei ?: "", token)
    }

     fun checkOrderStatus(msgCode: String?): Boolean {
        return AliQRPayUseCase.isIgnorableErrorCode(msgCode)
    }

     fun replenishPayOrder(activity: Activity, json: String, orderInfo: OrderInfo) {
        // The parsed response replaces any earlier one, and payReqId is overwritten from it on
        // every call.
        orderResponse = OrderResponseV2.fromJson(json)
        payReqId = orderResponse?.payReqId
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent().apply {
                // The action joins partner code and pay type, so partner code P1 with pay type
                // alipay ends in replenish.P1.alipay. cancelChannelPay builds the same action, so
                // one receiver gets both messages.
                action = "com.oplus.pay.cn.alipay.qrpay.replenish.${orderInfo.bizExt.partnerCode}.${orderInfo.payType}"
                // payReqId falls back to an empty string when the response is null or has none.
                // The third OpenChannelResult argument is always true here.
                putExtra("extra_open_channel_params",
                    OpenChannelResult(orderInfo.payType, orderResponse?.payReqId ?: "", true))
            }
        )
    }

     fun updateChannelState(prepayId: String?, isSuccess: Boolean) {
        AliQRPayUseCase.notifyPayResult(prepayId, isSuccess)
    }

     fun payOrder(orderInfo: OrderInfo?, payOrder: String) {
        AliQRPayUseCase.cancelExpiredOrder(orderInfo, payOrder)
    }

     /**
      * isCancelledByUser defaults to true and travels as a Bundle boolean rather than an
      * OpenChannelResult extra.
      */
     fun cancelChannelPay(activity: Activity, orderInfo: OrderInfo?, isCancelledByUser: Boolean = true) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent().apply {
                // With a null orderInfo or bizExt, the string template writes null for the missing
                // parts, giving an action ending in .null.null.
                action = "com.oplus.pay.cn.alipay.qrpay.replenish.${orderInfo?.bizExt?.partnerCode}.${orderInfo?.payType}"
                putExtras(Bundle().apply {
                    putBoolean("extra_cancel_channel_pay", isCancelledByUser)
                })
            }
        )
    }

     fun notifyTradeCenterSpecialAction(activity: Activity, orderInfo: OrderInfo?) {
        PayLogUtil.logInfoWithTag(
            "AliQRPayViewModel", "notifyTradeCenterSpecialAction: sending special action broadcast"
        )
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent().apply {
                action = "com.oplus.pay.trade.ACTION_CHANNEL_SPECIAL_ACTION.${orderInfo?.bizExt?.partnerCode}"
                // process_token is null when orderInfo or bizExt is null.
                putExtra("process_token", orderInfo?.bizExt?.processToken)
            }
        )
    }

     fun queryPayResult(payReqId: String?): LiveData<Resource<String?>> {
        // Re-emits only SUCCESS and ERROR updates from the outcome query. Any other status leaves
        // result unchanged.
        val result = MediatorLiveData<Resource<String?>>()

        val orderStatus = AliQRPayUseCase.queryOutcomes(payReqId)
        result.addSource(orderStatus) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("AliQRPayViewModel", "orderStatus:${it?.data?.status}")
                    // Only a data status equal to OK counts as success. Any other status becomes
                    // an error whose code is the response code as text and whose extra is the data
                    // serialized as JSON, or an empty string when data is null.
                    result.value = if (it?.data?.status == "OK") Resource.success() else
                        Resource.errorWithCode(
                            it?.code.toString(),
                            "order status not ok",
                            GsonHolder.toJson(
                                it?.data ?: ""
                            )
                        )
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "AliQRPayViewModel", "orderStatus#ERROR:${it?.message} ${it?.code}"
                    )
                    // Keeps the use case's code and message as text, with null ones turned into
                    // the text null.
                    result.value = Resource.errorWithCode(
                        it?.code.toString(),
                        it?.message.toString(),
                        GsonHolder.toJson(
                            it?.data ?: ""
                        )
                    )
                }
                else -> {
                }
            }
        }
        return result
    }

     /**
      * Pass the same observer instance that was given to addChannelObserver.
      */
     fun removeChannelObserver(observer: PayResultObserver) {
        AliQRPayUseCase.removePayObserver(observer)
    }

     /**
      * Pass the same receiver instance that was given to registerOutcomesReceiver.
      */
     fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        AlipayQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }
}
