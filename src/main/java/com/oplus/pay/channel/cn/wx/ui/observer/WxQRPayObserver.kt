/*
 * Runs a QR code payment screen as a lifecycle observer of a FragmentActivity. On create it
 * registers a result broadcast receiver, subscribes to the view model's retry and QR-expiry
 * LiveData, and starts the pay flow from the order stored on the view model. doQRPay either
 * redraws the QR panel from a cached order response or calls startPay and reacts to each resource
 * status. Errors pass through a handoff branch, an authentication-scene branch, a terminal-code
 * branch and finally an error panel. The activity is reached through a SoftReference, so each step
 * checks that it still exists, and on destroy the receiver is unregistered.
 */
package com.oplus.pay.channel.cn.wx.ui.observer

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.cn.wx.broadcast.WxQRResultBroadCast
import com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.ResultCallback
import app.log.logEvent
import app.pay.trace.DradaRelHelper
import app.widget.ErrorMessageHelper
import payment.PayErrorCodes
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import json.GsonHolder
import qrcode.PayResultData
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * useCache lets a re-entry reuse a QR code the view model already fetched instead of placing a new
 * order.
 */
internal class WxQRPayObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: WxQRPayViewModel,
    private val useCache: Boolean,
) : DefaultLifecycleObserver {

    /**
     * A main-looper handler; onDestroy clears all of its pending callbacks and messages.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Created on first use; getQRView may return null, so every use goes through a safe call and
     * does nothing when there is no view.
     */
    private val qRView by lazy {
        ChannelManager.getQRView(activityRef)
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, which holds here because its only readers, onCreate
     * and onDestroy, are lifecycle callbacks on the main thread.
     */
    private val outComesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        WxQRResultBroadCast(activityRef, viewModel)
    }

    private fun doQRPay(activity: FragmentActivity, owner: LifecycleOwner, info: OrderInfo) {
        // Only when useCache is set and the previous response has a non-empty channelData is the
        // QR redrawn without a request; a null or empty channelData falls through to startPay.
        if (useCache) {
            if (!viewModel.orderResponse?.channelData.isNullOrEmpty()) {
                PayLogUtil.logInfo("view show by QR PAY cache")
                showCachedQRInfo(info)
                return
            }
        }
        // Each call adds an observer, bound to owner's lifecycle, to the LiveData returned by
        // startPay, so a retry through doQRPay observes a fresh request.
        viewModel.startPay(activity, info).observe(owner) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("WxQRPayObserver", "orderPay SUCCESS finish")
                    // The loading state is hidden before replenishPay receives the response data;
                    // showCachedQRInfo then builds the QR from viewModel.orderResponse when its
                    // posted update runs.
                    dismissQRView()
                    resource.data?.let {
                        viewModel.replenishPay(activity, it, info)
                    }
                    showCachedQRInfo(info)
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        "WxQRPayObserver",
                        "doQRPay#  code:${resource.code} msg:${resource.message}"
                    )
                    dismissQRView()
                    // Clearing orderResponse keeps a later useCache pass from redrawing a QR from
                    // the failed order, and replenishResult false reports the failure to its
                    // observers.
                    viewModel.orderResponse = null
                    viewModel.replenishResult.value = false

                    // This routing-error map is logged and uploaded here, and the same map is
                    // logged and uploaded again as a channel-pay end if the flow reaches the error
                    // panel below.
                    val mutableMap = DradaRelHelper.buildTraceParams(
                        order = info.bizExt.partnerOrder,
                        prePayToken = info.bizExt.prePayToken ?: "",
                        processToken = info.bizExt.processToken,
                        outputResult = GsonHolder.toJson(mutableMapOf("response" to GsonHolder.toJsonString(resource))),
                        payType = DradaRelHelper.buildOrderPath(info),
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = PayBizScene.NORMAL_PAY.value,
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0017.statusCode,
                        bizErrorMsg = "${resource.code}--${resource.message}"
                    )
                    PayLogUtil.logEvent("WxQRPayObserver", mutableMap)
                    DradaRelHelper.uploadChannelRoutingEnd(mutableMap)

                    // The fifth argument is "0" when the order has no token and "1" otherwise. A
                    // true result means the payment is handed off: exitPay(needFinish = false)
                    // notifies the cancel but keeps the activity open.
                    if (viewModel.startWxQrPay(
                            activity, resource.code, resource.message, info,
                            if (info.token.isNullOrEmpty()) "0" else "1",
                            true
                        )
                    ) {
                        exitPay(needFinish = false)
                        viewModel.sendCancelBroadcast(
                            activity,
                            viewModel.orderInfo,
                            true
                        )
                        return@observe
                    }

                    // For auth codes the "pay" scene is opened and the flow waits for its callback
                    // rather than showing an error panel.
                    if (PayErrorCodes.isAuthCode(resource.code ?: "")) {

                        viewModel.logPayEvent(
                            resource.data.toString(),
                            resource.code ?: "",
                            resource.message ?: "",
                            viewModel.orderInfo?.bizExt?.partnerCode ?: "",
                            viewModel.orderInfo?.bizExt?.partnerOrder ?: "",
                            viewModel.orderInfo?.bizExt?.processToken ?: ""
                        )

                        viewModel.logPayEvent(
                            resource.data.toString(),
                            resource.code.toString(),
                            resource.message.toString(),
                            viewModel.orderInfo?.bizExt?.partnerCode ?: "",
                            viewModel.orderInfo?.bizExt?.partnerOrder,
                            viewModel.orderInfo?.bizExt?.processToken ?: ""
                        )

                        AssetsHelper.openScene(
                            "pay",
                            activity,
                            viewModel.orderInfo?.appPackage,
                            object : ResultCallback {
                                override fun onResult(
                                    returnCode: String,
                                    message: String,
                                    ticketNo: String,
                                    extInfo: String?
                                ) {

                                    // Every callback result is recorded first, whether or not a
                                    // ticket came back.
                                    viewModel.submitPayRecord(
                                        ticketNo,
                                        returnCode,
                                        message,
                                        viewModel.orderInfo?.bizExt?.processToken ?: ""
                                    )
                                    // TextUtils.isEmpty counts both null and "" as empty. A
                                    // returned ticket is stored on viewModel.orderInfo and doQRPay
                                    // runs again with that object, not with the info captured by
                                    // this lambda.
                                    if (!TextUtils.isEmpty(ticketNo)) {
                                        viewModel.orderInfo?.let {
                                            it.ticketNo = ticketNo
                                            doQRPay(activity, owner, it)
                                        }
                                    } else {
                                        // No ticket means the confirmation failed: the trace uses
                                        // the contract type to pick the scene, then the cancel
                                        // broadcast is sent and the activity finishes.
                                        DradaRelHelper.let {
                                            val mutableMap = DradaRelHelper.buildTraceParams(
                                                order = info.bizExt.partnerOrder ?: "",
                                                prePayToken = info.bizExt.prePayToken ?: "",
                                                processToken = info.bizExt.processToken ?: "",
                                                payType = it.buildOrderPath(info),
                                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                                payBizScene = it.resolveBizScene(info.bizExt.contractType),
                                                bizResult = BizResult.ERROR.value,
                                                bizCode = ChannelResultStatusCodes.CODE_04_000_0008.statusCode,
                                                bizErrorMsg = "${returnCode}--${message}"
                                            )
                                            PayLogUtil.logEvent("WxQRPayObserver", mutableMap)
                                            it.uploadChannelPayEnd(mutableMap)
                                        }
                                        viewModel.sendCancelBroadcast(activity, viewModel.orderInfo, true)
                                        exitPay()
                                    }
                                }
                            }
                        )

                        return@observe
                    }

                    // Codes that isPayFinished accepts end the payment outright: a toast built
                    // from the known code table, the cancel broadcast, then the activity finishes.
                    if (viewModel.isPayFinished(resource.code)) {
                        ErrorMessageHelper.showErrorToast(
                            resource.code,
                            resource.message,
                            PayErrorCodes.getCodes()
                        )
                        viewModel.sendCancelBroadcast(activity, viewModel.orderInfo, true)
                        exitPay()
                        return@observe
                    }
                    // For the remaining errors the cancel broadcast is sent, yet the QR panel
                    // still opens so the failure is shown in it with the action handler attached.
                    viewModel.sendCancelBroadcast(activity, viewModel.orderInfo, true)

                    qRView?.showQrPayment(
                        activity, SoftReference<() -> Unit> {
                            // The update is posted on the decor view 150 ms later, so it runs on
                            // the UI thread after the show callback returns. The error state
                            // carries the order summary but null QR URL, expiry and trade number.
                            activity.window.decorView.postDelayed({
                                qRView?.let {
                                    it.updateQrCode(
                                        Resource.errorWithCode(
                                            resource.code.toString(),
                                            resource.message ?: "",
                                            PayResultData(
                                                payType = AppContext.appContext.getString(R.string.opay_trade_center_wechat),
                                                realName = info.bizExt.userName,
                                                productName = info.productName ?: "",
                                                amount = info.bizExt.actualAmount ?: "",
                                                qrCodeUrl = null,
                                                payOrderExpireTime = null,
                                                tradeNo = null,
                                                amountLogo = null,
                                                amountLogoDark = null,
                                                channelToken = viewModel.payToken,
                                                amountSeries = info.payType
                                            )
                                        )
                                    )
                                }
                            }, 150L)
                        }, WxQRPayActionHandler(activityRef, viewModel)
                    )
                    PayLogUtil.logEvent("WxQRPayObserver", mutableMap)
                    DradaRelHelper.uploadChannelPayEnd(mutableMap)
                }

                // A LOADING code that isPaySupported accepts is traced as a free-password routing
                // error and ends the payment; any other LOADING code only logs and keeps waiting.
                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag("WxQRPayObserver", "code:${resource.code}")

                    if (viewModel.isPaySupported(resource.code)) {
                        DradaRelHelper.let {
                            val mutableMap = DradaRelHelper.buildTraceParams(
                                order = info.bizExt.partnerOrder,
                                prePayToken = info.bizExt.prePayToken ?: "",
                                processToken = info.bizExt.processToken,
                                outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to info.bizExt.partnerCode)),
                                payType = it.buildOrderPath(info),
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizResult = BizResult.ERROR.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0018.statusCode,
                                bizErrorMsg = "${resource.code}--${resource.message}"
                            )
                            PayLogUtil.logEvent("WxQRPayObserver", mutableMap)
                            it.uploadChannelRoutingEnd(mutableMap)
                        }
                        viewModel.sendCancelBroadcast(activity, viewModel.orderInfo, true)
                        exitPay()
                        return@observe
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Draws the QR panel as a success from viewModel.orderResponse; qrCodeUrl and the expiry time
     * are read when the posted update runs, not when this method is called.
     */
    private fun showCachedQRInfo(info: OrderInfo) {
        // Does nothing if the activity has been reclaimed.
        activityRef.get()?.let { activity ->
            qRView?.showQrPayment(activity, SoftReference<() -> Unit> {
                activity.window.decorView.postDelayed({
                    qRView?.updateQrCode(
                        Resource.success(
                            PayResultData(
                                payType = AppContext.appContext.getString(R.string.opay_trade_center_wechat),
                                realName = info.bizExt.userName,
                                productName = info.productName ?: "",
                                amount = info.bizExt.actualAmount ?: "",
                                qrCodeUrl = viewModel.orderResponse?.channelData,
                                payOrderExpireTime = viewModel.orderResponse?.payOrderExpireTime,
                                tradeNo = info.bizExt.partnerOrder,
                                amountLogo = info.bizExt.imgPathDefault,
                                amountLogoDark = info.bizExt.imgPathDark,
                                channelToken = viewModel.payToken,
                                amountSeries = info.payType
                            )
                        )
                    )
                }, 150L)
            }, WxQRPayActionHandler(activityRef, viewModel))
        }
    }

    /**
     * Restarts the flow from viewModel.orderInfo; it is a no-op when there is no stored order or
     * the activity is gone.
     */
    private fun resumeQRPay(owner: LifecycleOwner) {
        viewModel.orderInfo?.let {
            activityRef.get()?.let { activity ->
                doQRPay(activity, owner, it)
            }
        }
    }

    private fun initObservers(owner: LifecycleOwner) {

        // A loading value of true is the retry signal from the QR panel.
        viewModel.loading.observe(owner) { onTryAgain ->
            PayLogUtil.logInfoWithTag("WxQRPayObserver", "onTryAgain:$onTryAgain")
            if (onTryAgain == true) {
                // Setting the value back to null consumes the signal, so LiveData redelivering its
                // last value to a new observer cannot start a second payment.
                viewModel.loading.value = null
                resetQRView()
                // The QR view switches to loading first and the pay restarts 100 ms later on the
                // decor view; a reclaimed activity skips the restart.
                activityRef.get()?.window?.decorView?.postDelayed({
                    resumeQRPay(owner)
                }, 100L)
            }
        }

        viewModel.payResultLiveData.observe(owner) { qRCodeExpired ->
            PayLogUtil.logInfoWithTag("WxQRPayObserver", "qRCodeExpired:$qRCodeExpired")
            // Only data == true marks the QR as expired. toString turns a null code or message
            // into the text "null" in the error shown.
            if (qRCodeExpired?.data == true) {
                qRView?.updateQrCode(
                    Resource.errorWithCode(
                        code = qRCodeExpired.code.toString(),
                        msg = qRCodeExpired.message.toString()
                    )
                )
            }
        }
    }

    /**
     * notifyCancel always receives the open-channel params as JSON, or null when there are none.
     */
    private fun exitPay(needFinish: Boolean = true) {
        viewModel.notifyCancel(
            (viewModel.openChannelParams?.toJson()),
            needFinish
        )

        // needFinish is false only on the handoff path, where the activity stays open.
        if (needFinish) {
            activityRef.get()?.finish()
        }
    }

    private fun resetQRView() {
        qRView?.showLoading()
    }

    private fun dismissQRView() {
        qRView?.hideLoading()
    }

    /**
     * The receiver is registered and the observers attached before resumeQRPay, so they are active
     * when the first request starts.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        activityRef.get()?.let {
            viewModel.registerReceiver(it, outComesReceiver)
        }
        initObservers(owner)
        resumeQRPay(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clears this handler only; the delays posted on the decor view are not queued on it.
        handler.removeCallbacksAndMessages(null)
        // Unregistration needs the activity too, so it is skipped if the activity has already been
        // reclaimed.
        activityRef.get()?.let {
            viewModel.unregisterReceiver(it, outComesReceiver)
        }
    }
}
