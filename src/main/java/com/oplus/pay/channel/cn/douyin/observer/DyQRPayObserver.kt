/*
 * Runs a QR-code payment screen as a lifecycle observer. onCreate registers a result receiver,
 * subscribes to the view model's busy and result LiveData, and starts a payment. doQRPay either
 * shows cached channel data or observes launchPay; success renders the QR code, and errors are
 * traced and then routed in turn to channel fallback, an authorization scene that re-enters
 * doQRPay with a ticket, a toast-and-finish for retryable codes, or an error QR panel. State is
 * shared with the view model through orderResponse and orderInfo, and onDestroy drops pending
 * retries and unregisters the receiver.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.log.logEvent
import app.payment.route.PaymentTraceRouter
import app.widget.ErrorMessageHelper
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel
import com.oplus.pay.channel.provider.IQRView
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.ResultCallback
import payment.PayErrorCodes
import json.GsonHolder
import qrcode.PayResultData
import java.lang.ref.SoftReference

/**
 * Every activity access goes through activityRef.get(), so any step that needs the activity does
 * nothing once the reference has been cleared. cacheEnabled decides whether a stored order
 * response may skip the launchPay call.
 */
class DyQRPayObserver(
        private val activityRef: SoftReference<FragmentActivity>,
        private val viewModel: DyQRPayViewModel,
        private val cacheEnabled: Boolean
) : DefaultLifecycleObserver {

    /**
     * Resolved on first use and may be null; every loading, show and update call uses ?. and is
     * skipped in that case.
     */
    private val qrView: IQRView? by lazy {
        ChannelManager.getQRView(activityRef)
    }
    /**
     * Main-looper handler used only for the delayed retry; onDestroy clears its queue so no retry
     * runs after destruction.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Also re-entered from the authorization callback with the ticket-bearing orderInfo, and from
     * startQRPay on retry.
     */
    private fun doQRPay(activity: FragmentActivity, owner: LifecycleOwner, orderInfo: OrderInfo) {
        // The cache path needs both the flag and non-empty channelData; for example, cacheEnabled
        // true with channelData "" or a null orderResponse falls through to launchPay.
        if (cacheEnabled && !viewModel.orderResponse?.channelData.isNullOrEmpty()) {
            PayLogUtil.logInfo("view show by QR PAY cache")
            showQRInfoByCache(orderInfo)
            return
        }

        val result = viewModel.launchPay(activity, orderInfo)
        // Each call observes a new LiveData bound to owner, so the observer stops when the owner
        // is destroyed.
        result.observe(owner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DyQRPayObserver", "orderPay SUCCESS finish")
                    hideLoadingView()
                    // Runs before showQRInfoByCache, which builds the QR data from
                    // viewModel.orderResponse.
                    it.data?.let { response ->
                        viewModel.handleOrderResponse(activity, response, orderInfo)
                    }
                    showQRInfoByCache(orderInfo)
                }
                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag("DyQRPayObserver", "doQRPay#  code:${it.code} msg:${it.message}")
                    hideLoadingView()
                    // Clearing the response makes the cache check in this method fail on the next
                    // attempt, so a retry launches a fresh order instead of showing stale channel
                    // data.
                    viewModel.orderResponse = null
                    viewModel.getRefreshStatus().value = false

                    val processToken = orderInfo.bizExt.processToken
                    // This map is uploaded here as the routing end and again at the end of the
                    // branch as the pay end.
                    val param = PaymentTraceRouter.buildTraceMap(
                        order = orderInfo.bizExt.partnerOrder,
                        prePayToken = orderInfo.bizExt.prePayToken ?: "",
                        processToken = processToken,
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = PayBizScene.NORMAL_PAY.value,
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0017.statusCode,
                        bizErrorMsg = "${it.code}--${it.message}",
                        payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
                        outputResult = GsonHolder.toJson(
                            mutableMapOf(
                                "response" to GsonHolder.toJson(it)
                            )
                        )
                    )
                    PayLogUtil.logEvent("DyQRPayObserver", param)
                    PaymentTraceRouter.uploadChannelRoutingEnd(param)

                    // A true result ends handling here. The fifth argument is "1" when the order
                    // has a token and "0" otherwise. The activity stays open because cancelQRPay
                    // gets false.
                    if (viewModel.payWithChannel(activity, it.code, it.message, orderInfo,
                                    if (orderInfo.token.isNullOrEmpty()) "0" else "1", true)) {
                        cancelQRPay(false)
                        viewModel.sendCancelBroadcast(activity,
                                viewModel.orderInfo, true)
                        return@observe
                    }
                    //需要鉴权：打开授权页面，拿到 ticket 后重新发起扫码支付
                    if (PayErrorCodes.isAuthCode(it.code ?: "")) {
                        // A null code is checked as "", and the result is reported before the
                        // authorization scene opens.
                        viewModel.reportPayResult(it.data.toString(), it.code?:"",
                        it.message?:"", viewModel.orderInfo?.bizExt?.partnerCode?:"",
                                viewModel.orderInfo?.bizExt?.partnerOrder?:"",
                                viewModel.orderInfo?.bizExt?.processToken?:"")

                        // The callback either aborts on an empty ticket or retries the payment
                        // with it.
                        AssetsHelper.openScene("pay", activity, viewModel.orderInfo?.appPackage,
                            object : ResultCallback {
                                override fun onResult(
                                    code: String,
                                    message: String,
                                    ticket: String,
                                    extData: String?
                                ) {
                                    // Runs for every callback result, including an empty ticket.
                                    viewModel.queryPayStatus(ticket, code,
                                            message, viewModel.orderInfo?.bizExt?.processToken?:"")
                                    // An empty ticket means no authorization was obtained, so the
                                    // flow records a confirmation error, broadcasts the cancel and
                                    // finishes the activity.
                                    if (ticket.isNullOrEmpty()) {
                                        val processToken = orderInfo.bizExt.processToken ?: ""
                                        val traceMap = PaymentTraceRouter.buildTraceMap(
                                            order = orderInfo.bizExt.partnerOrder ?: "",
                                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                                            processToken = processToken,
                                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                            payBizScene = PaymentTraceRouter.mapOrderTypeToScene(orderInfo.bizExt.contractType),
                                            bizResult = BizResult.ERROR.value,
                                            bizCode = ChannelResultStatusCodes.CODE_04_000_0008.statusCode,
                                            bizErrorMsg = "$code--$message",
                                            payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo)
                                        )
                                        PayLogUtil.logEvent("DyQRPayObserver", traceMap)
                                        PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                                        viewModel.sendCancelBroadcast(activity,
                                                viewModel.orderInfo, true)
                                        cancelQRPay(true)
                                        return
                                    }
                                    // The ticket is stored on viewModel.orderInfo and that object,
                                    // not the orderInfo parameter, is passed back into doQRPay; if
                                    // orderInfo is null, nothing happens.
                                    viewModel.orderInfo?.let { info ->
                                        info.ticketNo = ticket
                                        doQRPay(activity, owner, info)
                                    }
                                }

                            })
                        // Returning here keeps the retryable and error-panel branches from also
                        // running while the scene is open.
                        return@observe
                    }
                    // Retryable codes show a toast and finish instead of showing the error panel.
                    if (viewModel.isRetryableError(it.code)) {
                        ErrorMessageHelper.showErrorToast(
                            it.code,
                            it.message,
                            PayErrorCodes.getCodes()
                        )
                        viewModel.sendCancelBroadcast(activity,
                                viewModel.orderInfo, true)
                        cancelQRPay(true)
                        return@observe
                    }
                    viewModel.sendCancelBroadcast(activity,
                            viewModel.orderInfo, true)
                    // Last branch: the QR panel opens in an error state. The update is posted 150
                    // ms after the panel's callback and carries null for all channel-specific
                    // fields.
                    qrView?.showQrPayment(activity, SoftReference({
                        activity.window.decorView.postDelayed({
                            qrView?.updateQrCode(
                                    Resource.errorWithCode(it.code.toString(), it.message ?: "",
                                            PayResultData(
                                                    AppContext.appContext.getString(R.string.opay_trade_center_douyin),
                                                    orderInfo.bizExt.userName,
                                                    orderInfo.productName ?: "",
                                                    orderInfo.bizExt.actualAmount ?: "",
                                                    null,
                                                    null,
                                                    null,
                                                    null,
                                                    null,
                                                    viewModel.orderNo,
                                                    orderInfo.payType
                                            )
                                    )
                            )
                        }, 150)
                    }), DyQRPayActionHandler(activityRef, viewModel))
                    // The same payload as the routing-end upload is sent as the pay end, so this
                    // path produces both events.
                    PayLogUtil.logEvent("DyQRPayObserver", param)
                    PaymentTraceRouter.uploadChannelPayEnd(param)
                }
                // Only the captcha-cancel code ends the flow; other LOADING codes are just logged.
                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag("DyQRPayObserver", "code:${it.code}")
                    if (viewModel.isCaptchaCancel(it.code)) {
                        val processToken = orderInfo.bizExt.processToken
                        val param = PaymentTraceRouter.buildTraceMap(
                            order = orderInfo.bizExt.partnerOrder,
                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                            processToken = processToken,
                            bizNode = BizNode.CHANNEL_ROUTING.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.ERROR.value,
                            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0018.statusCode,
                            bizErrorMsg = "${it.code}--${it.message}",
                            payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
                            outputResult = GsonHolder.toJson(
                                mutableMapOf(
                                    "partnerCode" to orderInfo.bizExt.partnerCode
                                )
                            )
                        )
                        PayLogUtil.logEvent("DyQRPayObserver", param)
                        PaymentTraceRouter.uploadChannelRoutingEnd(param)
                        viewModel.sendCancelBroadcast(activity,
                                viewModel.orderInfo, true)
                        cancelQRPay(true)
                    }
                }
                else -> {}
            }
        }
    }

    private fun showLoadingView() {
        qrView?.showLoading()
    }

    private fun hideLoadingView() {
        qrView?.hideLoading()
    }

    /**
     * Both observers are bound to owner and are attached before the first payment starts.
     */
    private fun initObservers(owner: LifecycleOwner) {
        viewModel.getBusyStatus().observe(owner) {
            PayLogUtil.logInfoWithTag("DyQRPayObserver", "onTryAgain:$it")
            //需要重试时，显示加载并重新发起扫码支付
            if (it == true) {
                // Resetting to null keeps a redelivered true value, which LiveData sends to
                // observers that become active again, from starting a second retry.
                viewModel.getBusyStatus().value = null
                showLoadingView()
                // The 100 ms delay lets the loading view show first; onDestroy removes this
                // callback if it is still pending.
                handler.postDelayed({ startQRPay(owner) }, 100)
            }
        }
        viewModel.getResultStatus().observe(owner) {
            // Only data == true updates the view with the message; null or false is ignored.
            if (it?.data == true) {
                qrView?.updateQrCode(Resource.errorWithCode(
                        it.code.toString(),
                        it.message.toString()
                ))
            }
        }
    }

    /**
     * The result is always reported, with null params when openChannelParams is absent. The
     * activity finishes only for true, and the channel-fallback path passes false.
     */
    private fun cancelQRPay(finish: Boolean) {
        viewModel.notifyPayResult(viewModel.openChannelParams?.toJson(), finish)
        if (finish) {
            activityRef.get()?.finish()
        }
    }

    /**
     * Does nothing if the activity is gone. The QR update is posted on the decor view 150 ms after
     * the panel invokes its callback.
     */
    private fun showQRInfoByCache(orderInfo: OrderInfo) {
        activityRef.get()?.let { activity->
            qrView?.showQrPayment(activity, SoftReference({
                activity.window.decorView.postDelayed({
                    qrView?.updateQrCode(
                            Resource.success(
                                    PayResultData(
                                            AppContext.appContext.getString(R.string.opay_trade_center_douyin),
                                            orderInfo.bizExt.userName,
                                            orderInfo.productName?:"",
                                            orderInfo.bizExt.actualAmount?:"",
                                            viewModel.orderResponse?.channelData,
                                            viewModel.orderResponse?.payOrderExpireTime,
                                            orderInfo.bizExt.partnerOrder,
                                            orderInfo.bizExt.imgPathDefault,
                                            orderInfo.bizExt.imgPathDark,
                                            viewModel.orderNo,
                                            orderInfo.payType)
                            )
                    )
                }, 150)
            }), DyQRPayActionHandler(activityRef, viewModel))
        }
    }

    /**
     * Starts only when both viewModel.orderInfo and the activity are available; otherwise it
     * silently does nothing.
     */
    private fun startQRPay(owner: LifecycleOwner) {
        viewModel.orderInfo?.let {
            activityRef.get()?.let { activity ->
                doQRPay(activity, owner, it)
            }
        }
    }

    /**
     * The receiver and observers are set up before startQRPay, so outcomes of the first attempt
     * are not missed.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        activityRef.get()?.let {
            viewModel.registerOutcomesReceiver(it, outcomesReceiver)
        }
        initObservers(owner)
        startQRPay(owner)
    }

    /**
     * Pending retries are dropped before the receiver is unregistered, so no queued startQRPay
     * runs afterwards.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        handler.removeCallbacksAndMessages(null)
        activityRef.get()?.let {
            viewModel.unregisterOutcomesReceiver(it, outcomesReceiver)
        }
    }

    /**
     * 支付结果回调
     */
    private val outcomesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        // Created on first access in onCreate and reused in onDestroy, so unregister receives the
        // same instance that was registered; the lazy has no locking because both lifecycle
        // callbacks run on the main thread.
        PayResultBroadCast(activityRef, viewModel)
    }
}
