/*
 * Provides the Alipay free-password quick payment channel: starting a payment, replenish-and-pay,
 * auto-debit signing and a check for whether the channel app is installed. Each entry point
 * registers a local broadcast receiver on an action built from the partner code, payment code, pay
 * type or process token. It then opens a screen or starts a background task and returns LiveData
 * that the receiver fills with the outcome later. Receivers unregister themselves once they handle
 * a broadcast they accept, so each call sets up a new one-shot listener. The caller has to observe
 * the returned LiveData, since nothing is posted to it until a broadcast arrives.
 */
package com.oplus.pay.channel.cn.ali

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
import account.ChannelAppInstallResult
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.cn.ali.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.ali.ui.AlipayAutoDebitActivity
import com.oplus.pay.channel.cn.ali.ui.QuickPayActivity
import com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesCode
import app.concurrency.AppExecutors
import json.GsonHolder
import app.log.logEvent
import java.lang.ref.SoftReference
import pay.trace.DradaRelReporter

/**
 * Registered under this ARouter path so the provider can be looked up by route rather than by
 * class.
 */
@Keep
@Route(path = "/alipay/FREEPWD_PAY/provider")
class AlipayQuickPaymentChannel : IChannelProvider {
    /**
     * No setup is needed, so pay and the other calls can run without calling init first.
     */
    override fun init(context: Context) {
    }

    /**
     * The receiver is registered before the flow starts, so the result broadcast can be caught. If
     * the activity is not a FragmentActivity, nothing is launched, and the result only changes if
     * a broadcast arrives on this action anyway.
     */
    override fun pay(activity: Activity, openChannelParams: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        PayLogUtil.logInfoWithTag(TAG, openChannelParams.toString())
        PayLogUtil.logErrorWithTag(TAG, "pay")
        val result = MediatorLiveData<Resource<OpenChannelResult>>()

        // With partner code P1 and payment code alipay, the action is
        // "com.oplus.pay.cn.alipay.quickpay.P1.alipay", so the sender must use the same pair.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            PayResultReceiver(result, openChannelParams), IntentFilter().apply {
                addAction(
                    "com.oplus.pay.cn.alipay.quickpay." +
                            openChannelParams.bizExt.partnerCode + "." + openChannelParams.paymentCode
                )
            })
        if (activity is FragmentActivity) {
            val orderRepository = ViewModelProvider(activity).get(AlipayQuickPayViewModel::class.java)
            orderRepository.openChannel(activity, openChannelParams)
            // This reads whatever order the ViewModel holds right after openChannel returns. If it
            // is null, the comparison below is false and the verifyDone branch runs.
            val orderInfo: OrderInfo? = orderRepository.orderInfo.value
            // Free-password payment not signed yet: start the signing task in the background
            if (orderInfo?.freePwdInfoSigned == BizResultType.NO.value) {
                // The activity is passed through a SoftReference so the background task does not
                // keep it alive. The cast lets the task post to the same MediatorLiveData the
                // caller observes.
                AppExecutors.instance.networkExecutor.execute(
                    OpenAlipaySdkTask(
                        SoftReference(activity),
                        openChannelParams,
                        result as MediatorLiveData<Resource<OpenChannelResult?>>
                    )
                )
                // The flags set here let the ViewModel tell the signing path (autoDebitFlag) apart
                // from the already-signed path (verifyDone).
                orderRepository.autoDebitFlag.value = true
            } else {
                orderRepository.verifyDone.value = true
            }
        }
        return result
    }

    override fun replenishAndPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<OpenChannelResult>> {
        val processToken = orderInfo.bizExt.processToken
        val orderId = orderInfo.bizExt.partnerOrder
        // A missing prePayToken is traced as an empty string, so buildTraceMap always gets a
        // non-null value.
        val prePayToken = orderInfo.bizExt.prePayToken ?: (
                "")
        // Channel routing is reported as successful with code CODE_03_000_0000 before the quick
        // pay screen opens, so the trace records the routing end even if the user cancels later.
        val traceMap = DradaRelReporter.buildTraceMap(
            order = orderId,
            prePayToken = prePayToken,
            processToken = processToken,
            routingMethod = "replenishAndPay",
            outputResult = GsonHolder.toJson(mutableMapOf<String, Any?>("partnerCode" to orderInfo.bizExt.partnerCode)),
            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg = ""
        )
        PayLogUtil.logEvent(TAG, traceMap)
        DradaRelReporter.reportChannelRoutingEnd(traceMap)
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        // The action includes the partner code and pay type, so only replenish results for this
        // pairing reach this receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            ReplenishPayResultReceiver(result),
            IntentFilter("com.oplus.pay.cn.alipay.quickpay.replenish.${orderInfo.bizExt.partnerCode}.${orderInfo.payType}")
        )
        val extra = Bundle()
        // QuickPayActivity receives the whole order as a Serializable under the "orderInfo" key.
        extra.putSerializable("orderInfo", orderInfo)
        QuickPayActivity.start(activity, extra)
        return result
    }

    /**
     * Opens the auto-debit screen with the raw autoDebitInfo JSON and listens for a result on an
     * action keyed by processToken. The LiveData yields the subscriber identifier sent back by
     * that screen.
     */
    override fun autoDebit(
        activity: Activity,
        autoDebitInfo: String,
        processToken: String
    ): LiveData<Resource<String>> {
        val traceMap = DradaRelReporter.buildTraceMap(
            processToken = processToken,
            routingMethod = "autoDebit",
            outputResult = GsonHolder.toJson(mutableMapOf<String, Any?>("autoDebitInfo" to autoDebitInfo)),
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg = ""
        )
        PayLogUtil.logEvent(TAG, traceMap)
        DradaRelReporter.reportChannelRoutingEnd(traceMap)
        val result = MutableLiveData<Resource<String>>()
        val extras = Bundle()
        extras.putSerializable("extra_auto_debit_info_params", autoDebitInfo)
        AlipayAutoDebitActivity.start(activity, extras)
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(
                AutoDebitResultReceiver(result, autoDebitInfo),
                IntentFilter("com.oplus.pay.channel.cn.alipay.autodebit.$processToken")
            )
        return result
    }

    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ): Boolean {
        // Returns true for every combination of arguments, so this channel always reports that
        // additional info is needed.
        return true
    }

    override fun checkChannelAppInstallCallback(
        activity: Activity,
        channelAppPkg: String,
        processToken: String,
        appInstallCallbackRef: SoftReference<(ChannelAppInstallResult) -> Unit>
    ) {
        // The auto-debit screen is reused in install-check mode via the boolean flag. The answer
        // comes back through the callback rather than through LiveData.
        val extras = Bundle()
        extras.putBoolean("extra_auto_debit_check_app_install", true)
        extras.putString("subscriber_unique_identifier", processToken)
        extras.putString("extra_auto_debit_channel_app_pkg_info", channelAppPkg)
        AlipayAutoDebitActivity.start(activity, extras)
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            ChannelAppInstallResultReceiver(appInstallCallbackRef),
            IntentFilter("com.oplus.pay.channel.cn.alipay.autodebit_channel_app_install.$processToken")
        )
    }

    companion object {
        private const val TAG = "AlipayQuickPaymentChannel"
    }

    /**
     * Posts an ERROR resource on cancel, or a success resource holding the subscriber identifier
     * otherwise. In both cases the identifier may be null if the broadcast lacks it.
     */
    class AutoDebitResultReceiver(
        private val resultLiveData: MutableLiveData<Resource<String>>,
        private val autoDebitInfo: String
    ) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val userCancel = intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
            PayLogUtil.logInfoWithTag(TAG, "AutoDebitResultReceiver#userCancel:$userCancel")
            val subscriberUniqueIdentifier =
                intent?.getStringExtra("subscriber_unique_identifier")
            // Unregistering before any branch means the first broadcast on this action, even one
            // with a null intent, ends the listening.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            if (userCancel) {
                resultLiveData.value = Resource(Status.ERROR, subscriberUniqueIdentifier, "")
                return
            }
            val type = object : TypeToken<ChannelDebitInfo>() {}.type
            // If the JSON cannot be parsed, the model is null: the toast is skipped, but the
            // result is still reported as success.
            val autoDebitInfoModel = try {
                GsonHolder.gson.fromJson<ChannelDebitInfo>(autoDebitInfo, type)
            } catch (exception: Exception) {
                PayLogUtil.logError(exception.message)
                null
            }
            // For example, {"needShowSignDoneTips":true} shows the "Alipay added" toast before
            // success is posted.
            if (autoDebitInfoModel?.needShowSignDoneTips == true) {
                ToastUtil.showToast(R.string.ali_pay_add_alipay_suc)
            }
            resultLiveData.value = Resource.success(subscriberUniqueIdentifier)
        }
    }

    /**
     * A missing result extra counts as not installed, and a missing identifier becomes an empty
     * token.
     */
    class ChannelAppInstallResultReceiver(
        private val appInstallCallbackRef: SoftReference<(ChannelAppInstallResult) -> Unit>
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val installed = intent?.getBooleanExtra("extra_auto_debit_check_app_install_result", false) ?: false
            val token = intent?.getStringExtra("subscriber_unique_identifier")
            PayLogUtil.logInfoWithTag(TAG, "installStatus: $installed")
            // If the soft reference has been cleared, the result is dropped, but the receiver
            // still unregisters below whenever context is non-null.
            appInstallCallbackRef.get()?.invoke(ChannelAppInstallResult(installed, token ?: ""))
            context?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(this)
            }
        }
    }

    /**
     * Several pay attempts can share one action, so only a broadcast whose extra equals this
     * attempt's params JSON is handled. Any other broadcast leaves the receiver registered.
     */
    class PayResultReceiver(
        private val result: MutableLiveData<Resource<OpenChannelResult>>,
        private val openChannelParams: OpenChannelParams
    ) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extraOpenChannelParams = intent.getStringExtra("extra_open_channel_params")
            val userCancel = intent.getBooleanExtra("extra_cancel_channel_pay", false)
            val directPay = ScreenType.DIRECTSCREEN.type == openChannelParams.bizExt.screenType
            PayLogUtil.logInfoWithTag(TAG, "userCancel:$userCancel directPay:$directPay")
            if (openChannelParams.toJson() == extraOpenChannelParams) {
                if (userCancel) {
                    PayLogUtil.logInfoWithTag(TAG, "userCancel unregisterReceiver PayResultReceiver")
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    // LOADING is posted first. On a direct screen it is then replaced by a
                    // canceled error carrying paymentCode and payReqId, while other screen types
                    // are left at LOADING.
                    result.value = Resource(Status.LOADING, null, "")
                    if (directPay) {
                        result.value =
                            Resource.errorWithIntCode(
                                OutcomesCode.CODE_CANCELED.code,
                                OutcomesCode.CODE_CANCELED.msg, OpenChannelResult(
                                    openChannelParams.paymentCode,
                                    openChannelParams.payReqId
                                )
                            )
                    }
                    return
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                PayLogUtil.logInfoWithTag(TAG, " go to outcome")
                // If the extra is absent, showLoading defaults to true.
                val showLoading = intent.getBooleanExtra("extra_show_loading", true)
                PayLogUtil.logInfoWithTag(TAG, "showLoading from broadcast: $showLoading")
                result.value = Resource.success(
                    OpenChannelResult(
                        openChannelParams.paymentCode, openChannelParams.payReqId,
                        showLoading = showLoading
                    )
                )
            }
        }
    }

    /**
     * A cancel maps to LOADING rather than an error. Otherwise the broadcast's serialized
     * OpenChannelResult is passed on as a success.
     */
    class ReplenishPayResultReceiver(
        private val result: MutableLiveData<Resource<OpenChannelResult>>
    ) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val userCancel =
                intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
            PayLogUtil.logInfoWithTag(TAG, "ReplenishPayResultReceiver#userCancel:$userCancel")
            if (userCancel) {
                result.value = Resource(Status.LOADING, null, "")
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(this@ReplenishPayResultReceiver)
                return
            }
            // The cast is to a non-null type, so this branch expects the broadcast to carry an
            // OpenChannelResult under this key.
            val openChannelResult =
                intent?.getSerializableExtra("extra_open_channel_params") as OpenChannelResult
            result.value =
                Resource.success(
                    openChannelResult
                )
            // Unregistering happens only after the value is posted, so each replenish call yields
            // at most one result.
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(this@ReplenishPayResultReceiver)
        }
    }
}
