/*
 * Opens a payment channel from JSON open-channel params passed in the intent and handles its
 * result. The raw JSON is stored in the view model's message live data, and openChannelParams
 * parses it lazily, so loading must come before any read. The window layout depends on the parsed
 * screen type. With parsed params the activity registers ObriTroObserver, handing it
 * douYinResultCallback, plus ObriTroResultObserver; without them it notifies the cashier of an
 * unknown failure. The callback classifies the result code, reports it, may relaunch payment and
 * uploads a trace event.
 */
package com.oplus.pay.channel.cn.douyin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.cn.douyin.DouYinStatResultId
import com.oplus.pay.channel.cn.douyin.observer.ObriTroObserver
import com.oplus.pay.channel.cn.douyin.observer.ObriTroResultObserver
import com.oplus.pay.channel.cn.douyin.viewmodel.ObriTroViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.ui.BaseActivity
import json.GsonHolder
import app.log.logEvent
import app.payment.route.PaymentTraceRouter
import java.lang.ref.SoftReference

class ObriTroActivity: BaseActivity() {

    private val viewModel: ObriTroViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(ObriTroViewModel::class.java)
    }

    /**
     * Parsed once, on first access; read before loadOpenChannelParams it would see no message and
     * would never be parsed again.
     */
    private val openChannelParams: OpenChannelParams? by lazy(LazyThreadSafetyMode.NONE) {
        OpenChannelParams.parseJson(viewModel.getMessageLive().value ?: "")
    }

    private fun loadOpenChannelParams() {
        val openChannelParamsJson = intent.getStringExtra("extra_open_channel_params")
        viewModel.getMessageLive().value = openChannelParamsJson
    }

    /**
     * False when params failed to parse, because null never equals the type value.
     */
    private fun isAcrossScreen() = ScreenType.ACROSSSCREEN.type == openChannelParams?.bizExt?.screenType

    private fun setupWindow() {
        // Full-screen flags and system-bar adaptation apply only to across-screen orders on
        // devices using full-screen gestures; every other case gets the ordinary status-bar style.
        if (isAcrossScreen() && WindowInsetsUtil.isFullScreenGesture(this)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            WindowInsetsUtil.adaptSystemBars(this)
        } else {
            StatusBarUtil.applyStatusBarStyle(this)
        }
    }

    /**
     * Called by ObriTroObserver with the channel's result map; the keys resultCode and errorMsg
     * may be absent.
     */
    private fun douYinResultCallback(payResultMap: Map<String, String?>) {
        val resultCode = payResultMap["resultCode"]
        val errorMsg = payResultMap["errorMsg"]
        PayLogUtil.logInfoWithTag("ObriTroActivity", "douyin pay resultCode: $resultCode  errorMsg:$errorMsg")

        viewModel.reportPayResult(openChannelParams, resultCode ?: "", errorMsg ?: "")
        // Codes "0" and "3" count as success and "1" as open-channel; a null or any other code is
        // neither. For example "3" gives success, relaunches with the open-channel flag false and
        // traces code 0013; "2" skips the relaunch and traces 0002.
        val isResultSuccess = resultCode.equals("0", true) || resultCode.equals("3", true)
        val isResultOpenChannel = resultCode.equals("1", true)
        if (isResultSuccess || isResultOpenChannel) {
            // Cleared before launchPay, so the openChannel trace field below records "false"
            // whenever payment was relaunched.
            viewModel.getEnabledLive().value = false
            viewModel.launchPay(
                this,
                viewModel.getMessageLive().value,
                isResultOpenChannel
            )
        }

        // Tracing needs the parsed params, so an unparsed order uploads nothing.
        openChannelParams?.let {
            val traceParams = PaymentTraceRouter.buildTraceMap(
                processToken = it.bizExt.processToken,
                order = it.bizExt.partnerOrder,
                prePayToken = it.bizExt.prePayToken ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = PaymentTraceRouter.mapOrderTypeToScene(it.bizExt.contractType),
                bizResult = if(isResultSuccess) BizResult.SUCCESS.value else BizResult.WARN.value,
                bizErrorMsg = "${resultCode}--${errorMsg}",
                bizCode = if(isResultSuccess) ChannelResultStatusCodes.CODE_04_000_0013.statusCode else if(isResultOpenChannel) ChannelResultStatusCodes.CODE_04_000_0003.statusCode else ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                payType = PaymentTraceRouter.buildPathFromChannelParams(it),
                outputResult = GsonHolder.toJson(mutableMapOf<String?, String?>().apply {
                    put("partnerCode", it.bizExt.partnerCode)
                    put("channelCode", it.channelCode)
                    put("transType", it.channelExtras.transType ?: "")
                    // Holds whatever the enabled live data contains, which is "null" if it was
                    // never set.
                    put("openChannel", "${viewModel.getEnabledLive().value}")
                })
            )
            PayLogUtil.logEvent("ObriTroActivity", traceParams)
            PaymentTraceRouter.uploadChannelPayEnd(traceParams)
        }
    }

    override fun canChangeOrientation() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        hideSystemBars()
        super.onCreate(savedInstanceState)
        // Must come before setupWindow, whose screen-type check triggers the lazy parse of these
        // params.
        loadOpenChannelParams()
        setupWindow()

        openChannelParams?.let {
            lifecycle.addObserver(ObriTroObserver(SoftReference(this), viewModel, it, ::douYinResultCallback))
            lifecycle.addObserver(ObriTroResultObserver(SoftReference(this), viewModel))

        } ?: run {
            // openChannelParams is null in this branch, so the cashier is notified without order
            // details.
            viewModel.notifyCashier(openChannelParams, DouYinStatResultId.FAIL_UNKOWN.value)
        }

    }

    companion object {

        fun start(context: Context, bundle: Bundle) {
            Intent(context, ObriTroActivity::class.java)
                .apply {
                    putExtras(bundle)
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                .also { context.startActivity(it) }
        }
    }
}
