/*
 * Routes bank quick-pay, replenish-and-pay and auto-debit requests to in-app bank screens and
 * turns their local broadcasts back into LiveData results. pay, replenishAndPay and
 * replenishAutoDebit each create a fresh MutableLiveData and register a LocalBroadcastManager
 * receiver on an action built from a prefix plus partner code and payment code, pay type or
 * process token. Each then starts a bank activity or posts parameters into a shared view model. A
 * receiver posts success, cancel or error into its LiveData and unregisters itself once it handles
 * a broadcast meant for it. Senders must use the same composed action and the companion's extra
 * keys, or the caller's LiveData never receives a value.
 */
package com.oplus.pay.bank

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import account.ChannelAppInstallResult
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.bank.ui.AddBankCardActivity
import com.oplus.pay.bank.ui.BankQuickPayActivity
import com.oplus.pay.bank.viewmodel.BankQuickPayViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesCode
import json.GsonHolder
import app.log.logEvent
import payment.model.AutoDebitInfo
import pay.trace5.DradaRelUtils
import java.lang.ref.SoftReference

/**
 * Registered with ARouter under this path, so callers look the provider up by path rather than by
 * class.
 */
@Route(path = "/bankplatform/FREEPWD_PAY/provider")
class BankQuickChannelHandler : IChannelProvider {

    override fun init(context: Context) {
    }

    /**
     * Returns one fixed scheme; paymentCode is not consulted.
     */
    override fun channelScheme(paymentCode: String): String {
        return "https://quickpay.example/check"
    }

    override fun needInitRouteInfo(paymentCode: String): Boolean {
        return super.needInitRouteInfo(paymentCode)
    }

    /**
     * Always true whatever the inputs, so callers are told that extra information is required for
     * every quick-pay request.
     */
    override fun needAdditionalInfo(paymentCode: String, paymentType: String, extraInfo: String): Boolean {
        return true
    }

    /**
     * Likewise true for every channel name.
     */
    override fun needAdditionalInfoOnAutoDebit(channel: String): Boolean {
        return true
    }

    override fun pay(
        activity: Activity,
        openChannelParams: OpenChannelParams
    ): LiveData<Resource<OpenChannelResult>> {
        PayLogUtil.logInfoWithTag(TAG, openChannelParams.toString())
        PayLogUtil.logErrorWithTag(TAG, "pay")
        val liveData = MutableLiveData<Resource<OpenChannelResult>>()
        // The action is INTENT_FILTER_ACTION, partner code and payment code joined by dots; for
        // partner code A and payment code B it is com.oplus.pay.cn.bank.quickpay.A.B, and the bank
        // screen must broadcast on exactly that string.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            PayResultReceiver(liveData, openChannelParams),
            IntentFilter(INTENT_FILTER_ACTION + "." + openChannelParams.bizExt.partnerCode + "."
                    + openChannelParams.paymentCode)
        )
        // Only a FragmentActivity can host the activity-scoped view model; for any other activity
        // no parameters are posted and the LiveData waits only on the broadcast.
        if (activity is FragmentActivity) {
            val viewModel = ViewModelProvider(activity).get(BankQuickPayViewModel::class.java)
            viewModel.postOpenChannelParams(activity, openChannelParams)
            // Setting value directly requires pay to be called on the main thread.
            viewModel.loading.value = true
        }
        return liveData
    }

    override fun replenishAndPay(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<OpenChannelResult>> {
        val liveData = MutableLiveData<Resource<OpenChannelResult>>()
        val processToken = orderInfo.bizExt.processToken
        val partnerOrder = orderInfo.bizExt.partnerOrder
        // A missing pre-pay token is traced as an empty string.
        val prePayToken = orderInfo.bizExt.prePayToken ?: ""
        // The trace records channel routing as a success before the bank screen opens; the result
        // itself arrives later through the receiver.
        val traceMap = DradaRelUtils.buildTraceParams(
            order = partnerOrder,
            prePayToken = prePayToken,
            processToken = processToken,
            routingMethod = "replenishAndPay",
            outputResult = GsonHolder.toJson(linkedMapOf("partnerCode" to orderInfo.bizExt.partnerCode)),
            payType = DradaRelUtils.buildPathFromOrder(orderInfo),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
        )
        PayLogUtil.logEvent(TAG, traceMap)
        DradaRelUtils.uploadChannelRoutingEnd(traceMap)
        // This action ends in orderInfo.payType rather than a payment code, so the replenish
        // screen must build it from the same field.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            ReplenishPayResultReceiver(liveData),
            IntentFilter(INTENT_FILTER_ACTION_REPLENISH + "." + orderInfo.bizExt.partnerCode + "."
                    + orderInfo.payType)
        )
        BankQuickPayActivity.start(
            activity,
            Bundle().apply {
                // OrderInfo travels as a Serializable extra under the key orderInfo.
                putSerializable("orderInfo", orderInfo)
            }
        )
        return liveData
    }

    /**
     * Delivers the replenish-and-pay outcome to the LiveData returned by replenishAndPay and
     * removes itself after the first broadcast it handles.
     */
    class ReplenishPayResultReceiver(private val resultLiveData: MutableLiveData<Resource<OpenChannelResult>>) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent counts as not cancelled.
            val userCancel = intent?.getBooleanExtra(CANCEL_CHANNEL_PAY, false) ?: false
            PayLogUtil.logInfoWithTag(TAG, "ReplenishPayResultReceiver#userCancel:$userCancel")
            if (userCancel) {
                // A cancel is reported as a LOADING resource with no data and an empty message,
                // not as an error.
                resultLiveData.value = Resource(Status.LOADING, null, "")
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                return
            }
            // Here the OPEN_CHANNEL_PARAMS extra holds a Serializable OpenChannelResult, whereas
            // PayResultReceiver reads the same key as a JSON string.
            val openChannelResult =
                intent?.getSerializableExtra(OPEN_CHANNEL_PARAMS) as OpenChannelResult
            resultLiveData.value = Resource.success(openChannelResult)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    override fun isSupport(): Boolean {
        return super.isSupport()
    }

    override fun isWaitingForResult(): Boolean {
        return super.isWaitingForResult()
    }

    override fun checkChannelAppInstallCallback(
        activity: Activity,
        channelAppPkg: String,
        processToken: String,
        reference: SoftReference<(ChannelAppInstallResult) -> Unit>
    ) {
        // Every package is reported as installed; if the callback held by the SoftReference has
        // been collected, nothing is invoked.
        reference.get()?.invoke(ChannelAppInstallResult(true, processToken))
    }

    /**
     * Holds the params of one pay call, so it can tell its own broadcast apart from others sent on
     * the same action.
     */
    class PayResultReceiver(
        private val resultLiveData: MutableLiveData<Resource<OpenChannelResult>>,
        private val openChannelParams: OpenChannelParams
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val openChannelParamsJson = intent.getStringExtra(OPEN_CHANNEL_PARAMS)
            val userCancel = intent.getBooleanExtra(CANCEL_CHANNEL_PAY, false)
            // directPay is true only when the screen type equals DIRECTSCREEN; it decides whether
            // a cancel is reported.
            val directPay = openChannelParams.bizExt.screenType == ScreenType.DIRECTSCREEN.type
            PayLogUtil.logInfoWithTag(
                TAG, "userCancel:$userCancel directPay:$directPay"
            )
            // A broadcast whose JSON differs from this call's params is ignored and the receiver
            // stays registered, so two pay calls sharing partner and payment code each react only
            // to their own result.
            if (openChannelParams.toJson() == openChannelParamsJson) {
                if (userCancel) {
                    PayLogUtil.logInfoWithTag(
                        TAG, "userCancel unregisterReceiver PayResultReceiver"
                    )
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    // 直接跳转支付时回传取消结果
                    if (directPay) {
                        resultLiveData.value = Resource.errorWithIntCode(
                            OutcomesCode.CODE_CANCELED.code,
                            OutcomesCode.CODE_CANCELED.msg,
                            OpenChannelResult(
                                openChannelParams.paymentCode, openChannelParams.payReqId
                            )
                        )
                    }
                } else {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    PayLogUtil.logInfoWithTag(TAG, " go to outcome")
                    // Defaults to true when the sender omits the extra.
                    val showLoading = intent.getBooleanExtra(SHOW_LOADING_WHEN_OUTCOME, true)
                    PayLogUtil.logInfoWithTag(TAG, "showLoading from broadcast: $showLoading")
                    resultLiveData.value = Resource.success(
                        OpenChannelResult(
                            openChannelParams.paymentCode, openChannelParams.payReqId,
                            showLoading = showLoading
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns a LiveData that this class never fills.
     */
    override fun autoDebit(activity: Activity, autoDebitInfo: String, processToken: String): LiveData<Resource<String>> {
        return MutableLiveData()
    }

    override fun replenishAutoDebit(
        activity: Activity,
        autoDebitInfo: AutoDebitInfo
    ): LiveData<Resource<String>> {
        // A null process token is traced as empty, but the receiver's action below concatenates
        // the nullable field itself, which Kotlin renders as the text null.
        val processToken = autoDebitInfo.processToken ?: ""
        val traceMap = DradaRelUtils.buildTraceParams(
            processToken = processToken,
            routingMethod = "replenishAutoDebit",
            outputResult = GsonHolder.toJson(linkedMapOf("autoDebitInfo" to GsonHolder.toJson(autoDebitInfo))),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
        )
        PayLogUtil.logEvent(TAG, traceMap)
        DradaRelUtils.uploadChannelRoutingEnd(traceMap)
        val resultLiveData = MutableLiveData<Resource<String>>()
        AddBankCardActivity.start(
            activity,
            Bundle().apply {
                // The bank-card screen receives AutoDebitInfo as a JSON string, not as a
                // Serializable.
                putString(
                    EXTRA_AUTO_DEBIT_INFO_PARAMS, GsonHolder.toJson(autoDebitInfo)
                )
            })
        // The action is the bank pay prefix followed by the process token, so only results for
        // this token are delivered here.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            BankAutoDebitResultReceiver(resultLiveData, autoDebitInfo),
            IntentFilter("com.oplus.pay.bank.quick.bank.pay." + autoDebitInfo.processToken)
        )
        return resultLiveData
    }

    override fun replenishAndPay(activity: Activity, orderInfo: OrderInfo, orderType: OrderType?): LiveData<Resource<String>> {
        return super.replenishAndPay(activity, orderInfo, orderType)
    }

    /**
     * Reports the auto-debit signing outcome, carrying the subscriber identifier as the resource
     * data.
     */
    class BankAutoDebitResultReceiver(
        private val resultLiveData: MutableLiveData<Resource<String>>,
        private val autoDebitInfo: AutoDebitInfo?
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val userCancel = intent?.getBooleanExtra(CANCEL_CHANNEL_PAY, false) ?: false
            val subscriberUniqueIdentifier = intent?.getStringExtra(SUBSCRIBER_UNIQUE_IDENTIFIER)
            // Unregisters before branching, so every handled broadcast, cancel or not, is the last
            // one this receiver sees.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            if (userCancel) {
                // A cancel becomes an ERROR resource that still carries any subscriber identifier
                // the sender supplied.
                resultLiveData.value = Resource(Status.ERROR, subscriberUniqueIdentifier, "")
                return
            }
            // The success toast is shown only when needShowSignDoneTips is true; a null
            // AutoDebitInfo skips it.
            if (autoDebitInfo?.needShowSignDoneTips == true) {
                ToastUtil.showToast(R.string.bank_add_card_suc)
            }
            resultLiveData.value = Resource.success(subscriberUniqueIdentifier)
        }
    }

    /**
     * These action prefixes and extra keys form the contract with the bank screens that send the
     * result broadcasts.
     */
    companion object {
        private const val TAG = "BankQuickChannelHandler"
        private const val INTENT_FILTER_ACTION = "com.oplus.pay.cn.bank.quickpay"
        private const val INTENT_FILTER_ACTION_REPLENISH = "com.oplus.pay.cn.bank.quickpay.replenish"
        private const val CANCEL_CHANNEL_PAY = "extra_cancel_channel_pay"
        private const val OPEN_CHANNEL_PARAMS = "extra_open_channel_params"
        private const val SHOW_LOADING_WHEN_OUTCOME = "extra_show_loading"
        private const val EXTRA_AUTO_DEBIT_INFO_PARAMS = "extra_auto_debit_info_params"
        private const val SUBSCRIBER_UNIQUE_IDENTIFIER = "subscriber_unique_identifier"
    }
}
