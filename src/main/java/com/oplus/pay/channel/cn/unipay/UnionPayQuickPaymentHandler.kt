/*
 * Opens the quick-pay and password-free card channel and returns each outcome asynchronously. pay,
 * replenishAndPay and autoDebit each create a MutableLiveData and register a local broadcast
 * receiver on an action built from request identifiers. They then start the channel screen,
 * directly or through a view model, and return the LiveData, which the receiver fills when a
 * matching broadcast arrives. checkChannelAppInstallCallback works the same way but reports
 * through a soft-referenced callback instead. Each receiver unregisters itself once it handles a
 * broadcast, so each registration serves one result. Every public method and every onReceive first
 * calls PatchProxy.proxy and, when isSupported is true, returns its result without running the
 * body.
 */
package com.oplus.pay.channel.cn.unipay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.cn.unipay.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.unipay.ui.UnionPayQuickPayActivity
import com.oplus.pay.channel.cn.unipay.ui.UnionpayAutoDebitChannelActivity
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayQuickPayViewModel
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesCode
import pay.trace6.DradaRelReporter
import app.log.logEvent
import json.GsonHolder
import account.ChannelAppInstallResult
import payment.model.AutoDebitInfo
import java.lang.ref.SoftReference

/**
 * Callers find this provider through the route path rather than the class name, so the path string
 * must stay in step with the lookup side.
 */
@Keep
@Route(path = "/unionpay/FREEPWD_PAY/provider")
class UnionPayQuickPaymentHandler : IChannelProvider {

    /**
     * 发起支付
     */
    @Suppress("ComplexMethod")
    override fun pay(activity: Activity, openChannelParams: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        // The numeric id and the parameter and return type arrays identify this method to
        // PatchProxy. When isSupported is true, the returned object is cast to the LiveData type
        // without a check.
        val proxyResult = PatchProxy.proxy(arrayOf(activity, openChannelParams), this, changeQuickRedirect, false, 3289, arrayOf(Activity::class.java, OpenChannelParams::class.java), LiveData::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as LiveData<Resource<OpenChannelResult>>
        }
        PayLogUtil.logInfoWithTag("UnionpayQuickPayMentChannel", openChannelParams.toString())
        PayLogUtil.logDebugWithTag("UnionpayQuickPayMentChannel", "pay")

        // Only PayResultReceiver writes to this LiveData, so it stays empty until a matching
        // broadcast arrives.
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        // The receiver is registered before openChannel runs, so any broadcast sent as a result of
        // that call already has a listener.
        localBroadcastManager.registerReceiver(
                PayResultReceiver(result, openChannelParams),
                IntentFilter().apply {
                    // The action is the prefix plus partnerCode and paymentCode. For example,
                    // partner "P1" and payment "X" give "com.oplus.pay.cn.unionpay_uac.P1.X", and
                    // the sender must build the same string.
                    addAction(
                            "com.oplus.pay.cn.unionpay_uac." +
                                    openChannelParams.bizExt.partnerCode +
                                    "." +
                                    openChannelParams.paymentCode
                    )
                })
        // Only a FragmentActivity can host the view model. For any other Activity, no channel is
        // opened here, although the receiver is still registered.
        if (activity is FragmentActivity) {
            activity.run {
                // ViewModelProvider(this) scopes the view model to the activity, so other users in
                // the same activity share this instance and its loading state.
                val viewModel = ViewModelProvider(this)[UnionPayQuickPayViewModel::class.java]
                viewModel.openChannel(activity, openChannelParams)
                // Loading is switched on only after openChannel has been called.
                viewModel.getLoading().value = true
            }
        }
        return result
    }

    /**
     * Reports a routing-start trace, registers ReplenishPayResultReceiver, and then opens
     * UnionPayQuickPayActivity with the order. The result arrives later through the returned
     * LiveData.
     */
    override fun replenishAndPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<OpenChannelResult>> {
        val proxyResult = PatchProxy.proxy(arrayOf(activity, orderInfo), this, changeQuickRedirect, false, 3288, arrayOf(Activity::class.java, OrderInfo::class.java), LiveData::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as LiveData<Resource<OpenChannelResult>>
        }
        // When prePayToken is null, it is sent as an empty string so that buildParams always
        // receives a non-null value.
        DradaRelReporter.run {
            val traceInfo = buildParams(
                processToken = orderInfo.bizExt.processToken,
                order = orderInfo.bizExt.partnerOrder,
                prePayToken = orderInfo.bizExt.prePayToken ?: "",
                routingMethod = "replenishAndPay",
                outputResult = GsonHolder.toJson(
                    mutableMapOf<String, String>().apply {
                        // Only the partner code is serialized into the trace output, as a
                        // one-entry JSON object.
                        put("partnerCode", orderInfo.bizExt.partnerCode)
                    }),
                payType = buildOrderPath(orderInfo),
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
                bizErrorMsg = ""
            )
            // The same trace map is written to the event log and then uploaded as the start of
            // channel routing.
            PayLogUtil.logEvent("UnionpayQuickPayMentChannel", traceInfo)
            uploadChannelRoutingStart(traceInfo)
        }
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        localBroadcastManager.registerReceiver(ReplenishPayResultReceiver(result), IntentFilter().apply {
            // This action combines partnerCode and payType, not paymentCode as in pay. The
            // replenish screen's broadcast must use the same two values.
            addAction("com.oplus.pay.cn.unionpay.quickpay.replenish." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType)
        })

        // 启动Activity
        UnionPayQuickPayActivity.start(activity, Bundle().apply {
            // The activity reads the order back under the key "orderInfo". putSerializable
            // requires OrderInfo to be Serializable.
            putSerializable("orderInfo", orderInfo)
        })
        return result
    }

    /**
     * Starts the sign-up screen with the raw autoDebitInfo string and waits for a broadcast keyed
     * by processToken. The returned LiveData carries the processToken taken from that broadcast.
     */
    override fun autoDebit(activity: Activity, autoDebitInfo: String, processToken: String): LiveData<Resource<String>> {
        val proxyResult = PatchProxy.proxy(arrayOf(activity, autoDebitInfo, processToken), this, changeQuickRedirect, false, 3285, arrayOf(Activity::class.java, String::class.java, String::class.java), LiveData::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as LiveData<Resource<String>>
        }

        // 启动无密支付签约流程
        val result = MutableLiveData<Resource<String>>()
        // The whole autoDebitInfo string is placed unparsed in the trace output, under the key
        // "autoDebitInfo".
        DradaRelReporter.run {
            val traceInfo = buildParams(
                processToken = processToken,
                routingMethod = "autoDebit",
                outputResult = GsonHolder.toJson(
                    mutableMapOf<String, String>().apply {
                        put("autoDebitInfo", autoDebitInfo)
                    }),
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
                bizErrorMsg = ""
            )
            PayLogUtil.logEvent("UnionpayQuickPayMentChannel", traceInfo)
            uploadChannelRoutingStart(traceInfo)
        }
        // In this method, the activity is started before the receiver is registered.
        UnionpayAutoDebitChannelActivity.start(activity, Bundle().apply {
            putSerializable("extra_auto_debit_info_params", autoDebitInfo)
        })
        // The filter is keyed only by processToken, so any broadcast on that action reaches this
        // receiver. The receiver is paired with the same autoDebitInfo string that was passed to
        // the screen.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                AutoDebitResultReceiver(result, autoDebitInfo),
                IntentFilter("com.oplus.pay.cn.unipay.autodebit." + processToken)
        )
        return result
    }

    override fun needAdditionalInfo(
        paymentCode: String,
        paymentType: String,
        extraInfo: String
    ): Boolean {
        val proxyResult = PatchProxy.proxy(arrayOf(paymentCode, paymentType, extraInfo), this, changeQuickRedirect, false, 3287, arrayOf(String::class.java, String::class.java, String::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            return proxyResult.result as Boolean
        }
        // Returns true for every paymentCode, paymentType and extraInfo whenever the proxy does
        // not handle the call.
        return true
    }

    /**
     * Opens UnionpayAutoDebitChannelActivity in install-check mode and delivers the answer through
     * the callback held in appInstallCallbackRef. No LiveData is involved.
     */
    override fun checkChannelAppInstallCallback(activity: Activity, channelAppPkg: String, processToken: String, appInstallCallbackRef: SoftReference<Function1<ChannelAppInstallResult, Unit>>) {
        if (PatchProxy.proxy(arrayOf(activity, channelAppPkg, processToken, appInstallCallbackRef), this, changeQuickRedirect, false, 3286, arrayOf(Activity::class.java, String::class.java, String::class.java, SoftReference::class.java), Void.TYPE).isSupported) {
            return
        }
        // 启动Activity
        UnionpayAutoDebitChannelActivity.start(activity, Bundle().apply {
            // This flag switches the activity into the install check. processToken is passed under
            // "subscriber_unique_identifier" and comes back in the result broadcast under the same
            // key.
            putBoolean("extra_auto_debit_check_app_install", true)
            putString("subscriber_unique_identifier", processToken)
            putString("extra_auto_debit_channel_app_pkg_info", channelAppPkg)
        })
        // The action suffix is the same processToken that was put into the start Bundle, so the
        // screen can address its reply to this registration.
        LocalBroadcastManager.getInstance(activity).registerReceiver(ChannelAppInstallResultReceiver(appInstallCallbackRef), IntentFilter("com.oplus.pay.channel.cn.unionpay.autodebit_channel_app_install." + processToken))
    }

    /**
     * Nothing needs setting up, so the Context is ignored.
     */
    override fun init(context: Context?) {}

    /**
     * Handles the outcome of pay. It acts only on broadcasts whose params JSON equals this
     * request's JSON, and unregisters itself on the first such match.
     */
    class PayResultReceiver(
        private val result: MutableLiveData<Resource<OpenChannelResult>>,
        private val openChannelParams: OpenChannelParams
    ) : BroadcastReceiver() {
        public override fun onReceive(context: Context, intent: Intent) {
            if (PatchProxy.proxy(arrayOf(context, intent), this, changeQuickRedirect, false, 3299, arrayOf<Class<*>>(Context::class.java, Intent::class.java), Void.TYPE).isSupported) {
                return
            }
            // The sender puts the JSON of the params it used under this key. It is compared to
            // openChannelParams.toJson() as a plain string, and a null value never matches.
            val intentOpenChannelResult = intent.getStringExtra("extra_open_channel_params")
            val userCancel = intent.getBooleanExtra("extra_cancel_channel_pay", false)
            // A request counts as direct when its bizExt screen type equals DIRECTSCREEN's type.
            val directPay = ScreenType.DIRECTSCREEN.type == openChannelParams.bizExt.screenType
            PayLogUtil.logInfoWithTag(
                "UnionpayQuickPayMentChannel",
                "userCancel:" + userCancel + " directPay:" + directPay
            )
            // 只处理与本次请求参数一致的广播
            if (openChannelParams.toJson() == intentOpenChannelResult) {
                // A broadcast whose JSON does not match is ignored, and the receiver stays
                // registered for a later one.
                if (userCancel) {
                    PayLogUtil.logInfoWithTag(
                        "UnionpayQuickPayMentChannel",
                        "userCancel unregisterReceiver PayResultReceiver"
                    )
                    // On cancel, the receiver is removed whether or not the payment was direct. A
                    // non-direct cancel therefore leaves the LiveData unset.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    // 直接发起的支付在用户取消时返回取消错误码
                    if (directPay) {
                        result.value = Resource.errorWithIntCode(OutcomesCode.CODE_CANCELED.code, OutcomesCode.CODE_CANCELED.msg, OpenChannelResult(openChannelParams.paymentCode, openChannelParams.payReqId))
                    }
                } else {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    PayLogUtil.logInfoWithTag("UnionpayQuickPayMentChannel", " go to outcome")
                    // If the sender omits this extra, showLoading defaults to true.
                    val showLoading = intent.getBooleanExtra("extra_show_loading", true)
                    PayLogUtil.logInfoWithTag("UnionpayQuickPayMentChannel", "showLoading from broadcast: $showLoading")
                    // The success result reuses paymentCode and payReqId from the request, not
                    // from the broadcast.
                    result.value = Resource.success(OpenChannelResult(openChannelParams.paymentCode, openChannelParams.payReqId, showLoading = showLoading))
                }
            }
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Handles the replenishAndPay outcome. It does not compare content, so the first broadcast on
     * its action is taken, and the receiver then unregisters itself.
     */
    class ReplenishPayResultReceiver(private val result: MutableLiveData<Resource<OpenChannelResult>>) : BroadcastReceiver() {
        public override fun onReceive(context: Context, intent: Intent?) {
            if (PatchProxy.proxy(arrayOf(context, intent), this, changeQuickRedirect, false, 3300, arrayOf<Class<*>>(Context::class.java, Intent::class.java), Void.TYPE).isSupported) {
                return
            }
            val userCancel = intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
            PayLogUtil.logInfoWithTag("UnionpayQuickPayMentChannel", "ReplenishPayResultReceiver#userCancel:$userCancel")
            if (userCancel) {
                // A cancel is reported as LOADING with null data and an empty message, not as an
                // error, so observers must treat this state as the cancel signal.
                result.value = Resource(Status.LOADING, null, "")
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            } else {
                // The sender must put a Serializable OpenChannelResult under this key. The value
                // is cast directly and passed to Resource.success.
                val openResult = intent?.getSerializableExtra("extra_open_channel_params")
                result.value = Resource.success(openResult as OpenChannelResult)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            }
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Adds only the proxy check and otherwise uses the IChannelProvider default. The overrides
     * below, down to needInitRouteInfo, follow the same pattern.
     */
    override fun replenishAutoDebit(activity: Activity, autoDebitInfo: AutoDebitInfo): LiveData<Resource<String>> {
        val proxyResult = PatchProxy.proxy(arrayOf(activity, autoDebitInfo), this, changeQuickRedirect, false, 3296, arrayOf(Activity::class.java, AutoDebitInfo::class.java), LiveData::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as LiveData<Resource<String>>
        }
        return super.replenishAutoDebit(activity, autoDebitInfo)
    }

    /**
     * This overload, which takes an OrderType, returns a String resource and uses the interface
     * default. It does not use the OpenChannelResult flow above.
     */
    override fun replenishAndPay(activity: Activity, info: OrderInfo, type: OrderType?): LiveData<Resource<String>> {
        val proxyResult = PatchProxy.proxy(arrayOf(activity, info, type), this, changeQuickRedirect, false, 3290, arrayOf(Activity::class.java, OrderInfo::class.java, OrderType::class.java), LiveData::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as LiveData<Resource<String>>
        }
        return super.replenishAndPay(activity, info, type)
    }

    override fun channelScheme(scheme: String): String {
        val proxyResult = PatchProxy.proxy(arrayOf(scheme), this, changeQuickRedirect, false, 3291, arrayOf(String::class.java), String::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as String
        }
        return super.channelScheme(scheme)
    }

    override fun isSupport(): Boolean {
        val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3292, arrayOfNulls<Class<*>>(0), Boolean::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as Boolean
        }
        return super.isSupport()
    }

    override fun isWaitingForResult(): Boolean {
        val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3293, arrayOfNulls<Class<*>>(0), Boolean::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as Boolean
        }
        return super.isWaitingForResult()
    }

    override fun needAdditionalInfoOnAutoDebit(autoDebitInfo: String): Boolean {
        val proxyResult = PatchProxy.proxy(arrayOf(autoDebitInfo), this, changeQuickRedirect, false, 3294, arrayOf(String::class.java), Boolean::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as Boolean
        }
        return super.needAdditionalInfoOnAutoDebit(autoDebitInfo)
    }

    /**
     * Uses the interface default unless the proxy handles the call.
     */
    override fun needInitRouteInfo(paymentCode: String): Boolean {
        val proxyResult = PatchProxy.proxy(arrayOf(paymentCode), this, changeQuickRedirect, false, 3295, arrayOf(String::class.java), Boolean::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as Boolean
        }
        return super.needInitRouteInfo(paymentCode)
    }

    /**
     * Handles the autoDebit sign-up outcome. It holds the request's autoDebitInfo so that it can
     * decide whether to show the sign-up-done toast.
     */
    class AutoDebitResultReceiver(
        private val resultLiveData: MutableLiveData<Resource<String>>,
        private val autoDebitInfo: String
    ) : BroadcastReceiver() {
        public override fun onReceive(context: Context, intent: Intent?) {
            if (PatchProxy.proxy(arrayOf(context, intent), this, changeQuickRedirect, false, 3297, arrayOf<Class<*>>(Context::class.java, Intent::class.java), Void.TYPE).isSupported) {
                return
            }
            val userCancel = intent?.getBooleanExtra("extra_cancel_channel_pay", false) ?: false
            PayLogUtil.logInfoWithTag("UnionpayQuickPayMentChannel", "AutoDebitResultReceiver#userCancel:$userCancel")
            // The token comes from the broadcast, not from the autoDebit argument, and is null if
            // the extra is missing.
            val processToken = intent?.getStringExtra("subscriber_unique_identifier")
            // Unregistering happens before any branching, so cancel, parse failure and success all
            // leave the receiver one-shot.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            if (userCancel) {
                // A cancel becomes ERROR with the broadcast's processToken as data and an empty
                // message.
                resultLiveData.value = Resource(Status.ERROR, processToken, "")
                return
            }
            // Parses the original request string, not the intent, into ChannelDebitInfo. A parse
            // exception is logged and yields null.
            val autoDebitModel = try {
                GsonHolder.gson.fromJson<ChannelDebitInfo>(autoDebitInfo, object : TypeToken<ChannelDebitInfo>() {}.type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
            // A null model or a false flag skips the toast. The result below is success in either
            // case.
            if (autoDebitModel?.needShowSignDoneTips == true) {
                ToastUtil.showToast(R.string.unionpay_add_union_suc)
            }
            // Success data is the processToken read from the broadcast, which may be null.
            resultLiveData.value = Resource.success(processToken)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Handles the install-check reply. The callback is held only softly, so the caller's own
     * reference decides whether the result can still be delivered.
     */
    class ChannelAppInstallResultReceiver(private val appInstallCallbackRef: SoftReference<Function1<ChannelAppInstallResult, Unit>>) : BroadcastReceiver() {

        public override fun onReceive(context: Context?, intent: Intent?) {
            if (PatchProxy.proxy(arrayOf(context, intent), this, changeQuickRedirect, false, 3298, arrayOf<Class<*>>(Context::class.java, Intent::class.java), Void.TYPE).isSupported) {
                return
            }
            // A null intent or a missing extra is treated as not installed.
            val status = intent?.getBooleanExtra("extra_auto_debit_check_app_install_result", false) ?: false
            val processToken = intent?.getStringExtra("subscriber_unique_identifier")
            PayLogUtil.logInfoWithTag("UnionpayQuickPayMentChannel", "installStatus: $status")
            // If the callback has already been cleared, the result is dropped without notice. A
            // missing token is passed on as an empty string.
            appInstallCallbackRef.get()?.invoke(ChannelAppInstallResult(installResult = status, processToken = processToken ?: ""))
            // The receiver is unregistered only when a Context is supplied; with a null Context it
            // stays registered.
            context?.run {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this@ChannelAppInstallResultReceiver)
            }
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * PatchProxy reads this field for the outer class's methods. It starts as null, and each
     * nested receiver declares its own copy.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
