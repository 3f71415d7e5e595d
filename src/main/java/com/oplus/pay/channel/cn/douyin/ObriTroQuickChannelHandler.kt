/*
 * Starts Douyin password-free payment, replenish-and-pay and auto-debit signing, and turns their
 * outcomes into LiveData results. Each flow makes a LiveData and registers a LocalBroadcastManager
 * receiver on an action built from the partner code plus the payment code or pay type, or from the
 * process token. It then hands off to a Douyin screen or view model and returns the LiveData at
 * once. The matching nested receiver unregisters itself when it handles a broadcast and posts a
 * Resource. Overrides that only call super keep the IChannelProvider default behaviour.
 */
package com.oplus.pay.channel.cn.douyin

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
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

import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.cn.douyin.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.douyin.ui.DouYinAutoDebitActivity
import com.oplus.pay.channel.cn.douyin.ui.DouYinQuickPayActivity
import com.oplus.pay.channel.cn.douyin.viewmodel.DouYinQuickPayViewModel
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesCode

import java.io.Serializable
import java.lang.ref.SoftReference
import java.util.LinkedHashMap

import app.log.logEvent
import app.payment.route.PaymentTraceRouter
import account.ChannelAppInstallResult
import payment.model.AutoDebitInfo
import json.GsonHolder

// Douyin password-free pay and signing, on its siblings' route form (/alipay|/unionpay|/bankplatform/FREEPWD_PAY/provider).
@Keep
@Route(path = "/douyinpay/FREEPWD_PAY/provider")
class ObriTroQuickChannelHandler : IChannelProvider {

    override fun init(context: Context?) {}

    override fun pay(
        activity: Activity,
        openChannelParams: OpenChannelParams
    ): LiveData<Resource<OpenChannelResult>> {
        // The same call logs the full params at info level and a bare "pay" marker at error level.
        PayLogUtil.logInfoWithTag(TAG, openChannelParams.toString())
        PayLogUtil.logErrorWithTag(TAG, "pay")
        // The same instance is returned and is written only by PayResultReceiver, so callers see
        // nothing until a matching broadcast arrives.
        val liveData = MediatorLiveData<Resource<OpenChannelResult>>()
        val broadcastManager = LocalBroadcastManager.getInstance(activity)
        val receiver = PayResultReceiver(liveData, openChannelParams)
        with(IntentFilter()) {
            // 需要保证唯一性
            addAction("com.oplus.pay.cn.obritro." + openChannelParams.bizExt.partnerCode + "." + openChannelParams.paymentCode)
            broadcastManager.registerReceiver(receiver, this)
        }
        // For any activity that is not a FragmentActivity, the receiver is still registered, but
        // this method starts no UI.
        if (activity is FragmentActivity) {
            val vm = ViewModelProvider(activity).get(DouYinQuickPayViewModel::class.java)
            vm.postOpenChannelParams(activity, openChannelParams)
            // The order is read right after posting the params. If it is still null, the
            // comparison below is false and the loading branch runs.
            val orderInfo = vm.orderInfo.value
            // Only an order whose freePwdInfoSigned equals BizResultType.NO raises payStatusEvent.
            // Any other value, or a null order, sets loadingState instead.
            if (orderInfo?.freePwdInfoSigned == BizResultType.NO.value) {
                vm.payStatusEvent.setValue(true)
            } else {
                vm.loadingState.value = true
            }
        }
        return liveData
    }

    override fun checkChannelAppInstallCallback(
        activity: Activity,
        channelAppPkg: String,
        processToken: String,
        appInstallCallbackRef: SoftReference<(installed: ChannelAppInstallResult) -> Unit>
    ) {
        // Always reports the channel app as installed and echoes the process token. If the soft
        // reference has been cleared, no callback runs.
        appInstallCallbackRef.get()?.invoke(
            ChannelAppInstallResult(true, processToken)
        )
    }

    override fun replenishAndPay(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?
    ): LiveData<Resource<String>> {
        return super.replenishAndPay(activity, orderInfo, orderType)
    }

    override fun isWaitingForResult(): Boolean {
        return super.isWaitingForResult()
    }

    override fun needAdditionalInfoOnAutoDebit(paymentCode: String): Boolean {
        return super.needAdditionalInfoOnAutoDebit(paymentCode)
    }

    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ): Boolean {
        // Returns true for every payment code, type and extra info.
        return true
    }

    override fun needInitRouteInfo(paymentToken: String): Boolean {
        return super.needInitRouteInfo(paymentToken)
    }

    override fun channelScheme(paymentToken: String): String {
        return super.channelScheme(paymentToken)
    }

    override fun replenishAndPay(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<OpenChannelResult>> {
        val payResultLiveData = MutableLiveData<Resource<OpenChannelResult>>()
        // The only entry is the partner code, which goes into the trace's outputResult as JSON.
        val map = LinkedHashMap<String, String?>().apply {
            put("partnerCode", orderInfo.bizExt.partnerCode)
        }
        // A SUCCESS routing-start trace is logged and uploaded before the quick-pay screen opens,
        // so the trace records routing, not the payment outcome.
        PaymentTraceRouter.buildTraceMap(
            processToken = orderInfo.bizExt.processToken,
            order = orderInfo.bizExt.partnerOrder,
            prePayToken = orderInfo.bizExt.prePayToken.orEmpty(),
            routingMethod = "replenishAndPay",
            outputResult = GsonHolder.toJson(map),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg = "",
            payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo)
        ).also {
            PayLogUtil.logEvent(TAG, it)
            PaymentTraceRouter.uploadChannelRoutingStart(it)
        }
        // The result comes back only through this receiver. Its action combines partner code and
        // pay type, for example "com.oplus.pay.cn.obritro.quickpay.replenish.P.T".
        val receiver = ReplenishPayResultReceiver(payResultLiveData)
        with(IntentFilter()) {
            addAction(
                "com.oplus.pay.cn.obritro.quickpay.replenish." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType
            )
            LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, this)
        }
        val bundle = Bundle()
        // DouYinQuickPayActivity receives the whole order as a Serializable under the key
        // "orderInfo".
        bundle.putSerializable("orderInfo", orderInfo)
        DouYinQuickPayActivity.start(activity, bundle)
        return payResultLiveData
    }

    override fun autoDebit(
        activity: Activity,
        autoDebitInfo: String,
        processToken: String
    ): LiveData<Resource<String>> {
        // Records the raw auto-debit JSON string in the trace output.
        val map = LinkedHashMap<String, String?>().apply {
            put("autoDebitInfo", autoDebitInfo)
        }
        PaymentTraceRouter.buildTraceMap(
            processToken = processToken,
            routingMethod = "autoDebit",
            outputResult = GsonHolder.toJson(map),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg = ""
        ).also {
            PayLogUtil.logEvent(TAG, it)
            PaymentTraceRouter.uploadChannelRoutingStart(it)
        }
        val liveData = MutableLiveData<Resource<String>>()
        val autoDebitInfoBundle = Bundle()
        autoDebitInfoBundle.putSerializable(
            "extra_auto_debit_info_params",
            autoDebitInfo
        )
        // The activity is started first, and the receiver is registered later in this same call.
        // The raw JSON string is passed under "extra_auto_debit_info_params".
        DouYinAutoDebitActivity.start(activity, autoDebitInfoBundle)
        LocalBroadcastManager.getInstance(activity).apply {
            // The receiver keeps the raw auto-debit JSON so that, on success, it can decide
            // whether to show the signing toast.
            val receiver = AutoDebitResultReceiver(liveData, autoDebitInfo)
            registerReceiver(
                receiver,
                IntentFilter("com.oplus.pay.channel.cn.douyin.autodebit." + processToken)
            )
        }
        return liveData
    }

    override fun replenishAutoDebit(
        activity: Activity,
        autoDebitInfo: AutoDebitInfo
    ): LiveData<Resource<String>> {
        return super.replenishAutoDebit(activity, autoDebitInfo)
    }

    override fun isSupport(): Boolean {
        return super.isSupport()
    }

    class PayResultReceiver(
        private val result: MutableLiveData<Resource<OpenChannelResult>>,
        private val openChannelParams: OpenChannelParams
    ) : BroadcastReceiver() {
        /**
         * A broadcast whose "extra_open_channel_params" differs from this receiver's params JSON
         * is ignored entirely. The receiver then stays registered for a later match.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val openChannelParamsString =
                intent.getStringExtra("extra_open_channel_params")
            val isCancel =
                intent.getBooleanExtra("extra_cancel_channel_pay", false)
            // The direct-screen check only affects the cancel path below.
            val directPay = ScreenType.DIRECTSCREEN.type == openChannelParams.bizExt.screenType
            PayLogUtil.logInfoWithTag(TAG, "userCancel:$isCancel directPay:$directPay")
            if (openChannelParams.toJson() == openChannelParamsString) {
                if (isCancel) {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "userCancel unregisterReceiver PayResultReceiver"
                    )
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    // On cancel, LOADING is posted first. For direct-screen payments it is then
                    // replaced by a CODE_CANCELED error carrying the payment code and payReqId.
                    // Any other screen type is left at LOADING.
                    result.value = Resource(Status.LOADING, null, "")
                    if (directPay) {
                        result.value = Resource.errorWithIntCode(
                            OutcomesCode.CODE_CANCELED.code,
                            OutcomesCode.CODE_CANCELED.msg,
                            OpenChannelResult(openChannelParams.paymentCode, openChannelParams.payReqId)
                        )
                    }
                } else {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    PayLogUtil.logInfoWithTag(TAG, " go to outcome")
                    val showLoading: Boolean =
                        intent.getBooleanExtra("extra_show_loading", true)
                    PayLogUtil.logInfoWithTag(TAG, "showLoading from broadcast: $showLoading")
                    val openChannelResult = OpenChannelResult(
                        channelId = openChannelParams.paymentCode,
                        payOrder = openChannelParams.payReqId,
                        showLoading = showLoading
                    )
                    result.value = Resource.success(openChannelResult)
                }
            }
        }
    }

    class ReplenishPayResultReceiver(
        private val result: MutableLiveData<Resource<OpenChannelResult>>
    ) : BroadcastReceiver() {
        /**
         * No identity check is made, so any broadcast on the registered action is handled once and
         * the receiver then unregisters. A null intent counts as not cancelled.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            val isCancel: Boolean =
                intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
            PayLogUtil.logInfoWithTag(TAG, "ReplenishPayResultReceiver#userCancel:$isCancel")
            if (isCancel) {
                // Cancel yields LOADING with no data rather than an error.
                result.value = Resource(Status.LOADING, null, "")
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            } else {
                val openChannelParams: Serializable? =
                    intent?.getSerializableExtra("extra_open_channel_params")
                // The "extra_open_channel_params" extra is taken as the OpenChannelResult itself
                // and posted as success.
                val openChannelResult: OpenChannelResult = openChannelParams as OpenChannelResult
                result.value = Resource.success(openChannelResult)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            }
        }
    }

    class AutoDebitResultReceiver(
        private val resultLiveData: MutableLiveData<Resource<String>>,
        private val autoDebitInfo: String
    ) : BroadcastReceiver() {
        /**
         * Unregisters before looking at the outcome, so exactly one broadcast is handled whatever
         * its content.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            val isCancel =
                intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false

            PayLogUtil.logInfoWithTag(TAG, "AutoDebitResultReceiver#userCancel:$isCancel")
            val subscriberUniqueIdentifier =
                intent?.getStringExtra("subscriber_unique_identifier")
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            if (isCancel) {
                // On cancel, the subscriber identifier is still passed along, as the data of an
                // ERROR resource.
                resultLiveData.value = Resource(Status.ERROR, subscriberUniqueIdentifier, "")
            } else {
                var debitInfo: ChannelDebitInfo? = null
                try {
                    // Parses the stored auto-debit JSON. On a parse exception, the message is
                    // logged and debitInfo stays null.
                    debitInfo = GsonHolder.gson.fromJson<ChannelDebitInfo>(
                        autoDebitInfo,
                        object : TypeToken<ChannelDebitInfo?>() {}.type
                    )
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                }
                // The toast appears only when parsing succeeded and needShowSignDoneTips is true.
                // Success is posted either way.
                if (debitInfo?.needShowSignDoneTips == true) {
                    ToastUtil.showToast(R.string.douyin_add_douyin_suc)
                }
                // The success payload is the subscriber identifier from the broadcast, which is
                // null if the extra is absent.
                resultLiveData.value = Resource.success(subscriberUniqueIdentifier)
            }
        }
    }

    companion object {
        /**
         * Shared by the handler and all three nested receivers for every log line.
         */
        private const val TAG = "ObriTroQuickPaymentChannel"
    }
}
