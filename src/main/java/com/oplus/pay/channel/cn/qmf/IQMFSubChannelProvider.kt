/*
 * Starts a mini-program payment and reports its outcome through LiveData. pay creates the
 * LiveData, and launchWxPay uploads a channel-routing start trace. If WeChat is not supported, it
 * shows a toast and posts an error at once. Otherwise it starts QMFActivity and, 200 ms later on
 * the main thread, runs prepareOrder, uploads a success trace and registers a local broadcast
 * receiver. That receiver listens for the "wechat_pay_mini_program" action, drops broadcasts
 * carrying another order's process token, and turns the result code into success, a pending error
 * or a failure. init must run before pay, because registering the receiver reads the context that
 * init stores.
 */
package com.oplus.pay.channel.cn.qmf

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.log.logEvent
import app.pay.miniprogram.postErrorResult
import app.pay.miniprogram.postLoadingState
import app.pay.miniprogram.postSuccessResult
import app.pay.miniprogram.uploadTrace
import app.pay.trace.DradaRelHelper
import app.velnetor.WxPayHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.qmf.ui.QMFActivity
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import account.ChannelAppInstallResult
import payment.model.AutoDebitInfo
import json.GsonHolder
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

/**
 * Most IChannelProvider methods here just delegate to super; subclasses must supply prepareOrder
 * and may override isWxSupported.
 */
abstract class IQMFSubChannelProvider : IChannelProvider {

    /**
     * Holds only the receiver from the latest registerReceiver call; each payment replaces the
     * previous reference.
     */
    private var receiver: MiniProgramReceiver? = null
    /**
     * Assigned only by init and passed to LocalBroadcastManager; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _context: Context

    /**
     * Chooses the branch in launchWxPay; false leads straight to an error result and no activity
     * is started.
     */
    open fun isWxSupported(): Boolean {
        return WxPayHelper.isWeChatSupported()
    }

    override fun replenishAndPay(activity: Activity, info: OrderInfo): LiveData<Resource<OpenChannelResult>> {
        return super.replenishAndPay(activity, info)
    }

    override fun replenishAutoDebit(activity: Activity, info: AutoDebitInfo): LiveData<Resource<String>> {
        return super.replenishAutoDebit(activity, info)
    }

    override fun autoDebit(activity: Activity, orderId: String, sessionId: String): LiveData<Resource<String>> {
        return super.autoDebit(activity, orderId, sessionId)
    }

    override fun channelScheme(channelCode: String): String {
        return super.channelScheme(channelCode)
    }

    override fun checkChannelAppInstallCallback(
        activity: Activity,
        serialNo: String,
        sign: String,
        callback: SoftReference<(ChannelAppInstallResult) -> Unit>
    ) {
        super.checkChannelAppInstallCallback(activity, serialNo, sign, callback)
    }

    override fun init(context: Context) {
        _context = context
    }

    override fun isWaitingForResult(): Boolean {
        return super.isWaitingForResult()
    }

    override fun needAdditionalInfo(channelCode: String, packageName: String, version: String): Boolean {
        return super.needAdditionalInfo(channelCode, packageName, version)
    }

    override fun needAdditionalInfoOnAutoDebit(contractChannelCode: String): Boolean {
        return super.needAdditionalInfoOnAutoDebit(contractChannelCode)
    }

    override fun needInitRouteInfo(channelCode: String): Boolean {
        return super.needInitRouteInfo(channelCode)
    }

    /**
     * 拉起小程序页面后、注册结果广播前调用
     * */
    abstract fun prepareOrder(params: OpenChannelParams)

    /**
     * Returns the LiveData before any value is set; the unsupported branch, or later the receiver,
     * posts into it.
     */
    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        return MutableLiveData<Resource<OpenChannelResult>>().apply {
            launchWxPay(activity, params, this)
        }
    }

    fun launchWxPay(
        activity: Activity,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        // Records routing as started with a success code before WeChat support is checked, so this
        // trace is uploaded on both branches.
        DradaRelHelper.apply {
            // quaternary 信道路由上游入参
            val routingInParams = buildTraceParams(
                processToken = params.bizExt.processToken,
                order = params.bizExt.partnerOrder,
                prePayToken = params.bizExt.prePayToken ?: "",
                routingMethod = "pay",
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = resolveBizScene(params.bizExt.contractType),
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "partnerCode" to params.bizExt.partnerCode,
                        "channelCode" to params.channelCode,
                        "transType" to (params.channelExtras.transType ?: ""),
                    )
                ),
                payType = buildChannelPath(params),
                bizErrorMsg = ""
            )

            PayLogUtil.logEvent("QMFSubChannelHandler", routingInParams)
            DradaRelHelper.uploadChannelRoutingStart(routingInParams)
        }

        if (isWxSupported()) {
            QMFActivity.start(activity, params)

            // Deferring by 200 ms makes prepareOrder run after QMFActivity has been asked to
            // start, matching the contract documented on prepareOrder.
            Handler(Looper.getMainLooper()).postDelayed({
                resumePayment(params, activity, result)
            }, 200)
        } else {
            // 未安装可用版本的微信时，提示升级微信
            DradaRelHelper.apply {
                // tertiary 信道路由上游出参
                val routingErrorParams = buildTraceParams(
                    processToken = params.bizExt.processToken,
                    order = params.bizExt.partnerOrder,
                    prePayToken = params.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = resolveBizScene(params.bizExt.contractType),
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelRoutingStatusCodes.CODE_03_000_0007.statusCode,
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "partnerCode" to params.bizExt.partnerCode,
                            "channelCode" to params.channelCode
                        )
                    ),
                    payType = buildChannelPath(params),
                    bizErrorMsg = "wx not support"
                )
                PayLogUtil.logEvent("QMFSubChannelHandler", routingErrorParams)
                DradaRelHelper.uploadChannelRoutingEnd(routingErrorParams)
            }
            ToastUtil.showToastRes(R.string.install_new_wechat)
            // This branch posts the error synchronously, and no receiver is registered, so nothing
            // else writes to result.
            postErrorResult(1001001001, "qmf sub channel wxpay not support", result)
            uploadTrace(params, StatResultId.FAIL.value)
        }
    }

    private fun resumePayment(
        params: OpenChannelParams,
        activity: Activity,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        // Runs prepareOrder, then the trace, then registration, so the receiver is not registered
        // until prepareOrder returns.
        prepareOrder(params)
        uploadTrace(params, StatResultId.SUCCESS.value)
        registerReceiver(activity, params, result)
    }

    private fun registerReceiver(
        activity: Activity,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        // The activity is held weakly so the registered receiver does not keep it from being
        // collected.
        receiver = MiniProgramReceiver(WeakReference(activity), params, result)
        val localBroadcastManager = LocalBroadcastManager.getInstance(_context)
        localBroadcastManager.registerReceiver(
            receiver!!,
            IntentFilter().apply {
                // Only local broadcasts with exactly this action reach onReceive; system-wide
                // broadcasts are not seen.
                addAction("wechat_pay_mini_program")
            }
        )
    }

    // 小程序支付回调 BR
    private class MiniProgramReceiver(
        private val activityRef: WeakReference<Activity>,
        private val params: OpenChannelParams,
        private val result: MutableLiveData<Resource<OpenChannelResult>>
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // When the intent is null this is null, and the later "== true" test treats that like
            // a missing extra, so nothing happens.
            val hasMiniData: Boolean? = intent?.hasExtra("extra_wechat_pay")
            val backProcessToken = intent?.getStringExtra(
                "key_process_token"
            )
            if (hasMiniData == true) {
                PayLogUtil.logError("unipay_wx processToken.isNullOrEmpty():${backProcessToken.isNullOrEmpty()}")
                // 上一单的回调，不进行处理
                if (!backProcessToken.isNullOrEmpty() && backProcessToken != params.bizExt.processToken) {
                    PayLogUtil.logError("unipay_wx different processToken return")
                    return
                }

                val wxPayResultCode = intent?.getStringExtra("extra_wechat_pay")

                // Example: "0000" ends in success, "2001" ends in a pending error, and any other
                // value, including null, falls into else.
                when (wxPayResultCode) {
                    "0000" -> {
                        PayLogUtil.logInfo("QMF_CODE_SUCCESS")
                        postLoadingState(true)
                        // Unregistering happens only on success; after "2001" or a failure code
                        // the receiver stays registered and can handle a later broadcast.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                        // 直屏模式下需手动将当前 activity 调回前台
                        if (ScreenType.DIRECTSCREEN.type == params.bizExt.screenType) {
                            bringActivityToFront(context)
                        }
                        postSuccessResult(OpenChannelResult(params.paymentCode, params.payReqId), result)
                    }

                    "2001" -> {
                        // The message says the order is still processing and the payment result is
                        // unknown; the loading state is left unchanged here.
                        postErrorResult(1001001004, "订单处理中，支付结果未知", result)
                    }

                    else -> {
                        PayLogUtil.logError("QMF WX Failed $wxPayResultCode")
                        postLoadingState(false)
                        bringActivityToFront(context)
                    }
                }
            }
        }

        /**
         * Does nothing if the activity has already been collected; otherwise it moves that
         * activity's task to the front by task id.
         */
        private fun bringActivityToFront(context: Context) {
            activityRef.get()?.let {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.moveTaskToFront((it).taskId, 0)
            }
        }
    }

}
