/*
 * Pays through the QQ wallet. pay builds one trace map, uploads the routing start and end traces,
 * and stops with an error resource when the wallet can't take a v2 pay. Otherwise it registers a
 * one-shot local receiver, uploads the pay start trace and sends the signed request. The receiver
 * later updates the same trace map, uploads the pay end trace and posts the outcome to the
 * LiveData that pay returned.
 */
package com.oplus.pay.channel.cn.qq

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes

/**
 * The QQ wallet channel's provider, behind the routes of [QQWalletProvider] and its subclasses. It hands
 * the server's channel data ([MqqRequestV2]) to the QQ wallet through [MqqPayUtils]; QQ returns to
 * MqqPayCallbackActivity, which broadcasts "action_qq_pay" with the response in "extra_qq_pay"
 * (retCode 0 paid, else the code and message as the channel error).
 */
open class QQChannelHandler : IChannelProvider {

    override fun init(context: Context?) {
    }

    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        val trace = QQChannelRouter.buildTraceMap(
            order = params.bizExt.partnerOrder, prePayToken = params.bizExt.prePayToken ?: "",
            processToken = params.bizExt.processToken, routingMethod = "pay",
            payType = QQChannelRouter.getRoutePath(params) ?: "",
            payBizScene = QQChannelRouter.toPayBizScene(params.bizExt.contractType)
        )
        QQChannelRouter.uploadRoutingStartTrace(trace)
        // An unsupported wallet ends the routing trace as an error with routing code
        // CODE_03_000_0002. It shows the install prompt and returns a LiveData that already holds
        // the error, so no receiver is registered and no request is sent.
        if (!MqqPayUtils.isPayV2Supported(activity)) {
            trace[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.ERROR.value
            trace[BizKeyType.KEY_BIZ_CODE.value] = ChannelRoutingStatusCodes.CODE_03_000_0002.statusCode
            QQChannelRouter.uploadRoutingEndTrace(trace)
            ToastUtil.showToast(R.string.install_new_qq)
            result.value = Resource.errorWithCode(NOT_SUPPORT_CODE, "qq pay not support")
            return result
        }
        QQChannelRouter.uploadRoutingEndTrace(trace)
        // Only one receiver waits at a time. A receiver from an earlier pay that never got an
        // answer is unregistered first, so its LiveData is never given a value.
        pendingReceiver?.let { LocalBroadcastManager.getInstance(activity).unregisterReceiver(it) }
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            init {
                // This runs before registerReceiver, so pendingReceiver always points at the
                // newest registration.
                pendingReceiver = this
            }

            override fun onReceive(context: Context, intent: Intent) {
                // The receiver unregisters on its first broadcast. It clears pendingReceiver only
                // when no newer pay has already replaced it.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                if (pendingReceiver === this) pendingReceiver = null
                val bundle = intent.getBundleExtra("extra_qq_pay")
                // A missing bundle or retCode reads as -1 and counts as a failure. For example, -1
                // gives error code "-1", with an empty message when retMsg is absent.
                val code = bundle?.getInt("retCode", -1) ?: -1
                PayLogUtil.logInfoWithTag("QQChannelHandler", "qq pay retCode $code")
                trace[BizKeyType.KEY_BIZ_NODE.value] = BizNode.CHANNEL_CONFIRMATION.value
                trace[BizKeyType.KEY_BIZ_CODE.value] =
                    (if (code == 0) ChannelResultStatusCodes.CODE_04_000_0013 else ChannelResultStatusCodes.CODE_04_000_0003).statusCode
                QQChannelRouter.uploadPayEndTrace(trace)
                result.value = if (code == 0) {
                    Resource.success(OpenChannelResult(params.paymentCode, params.payReqId))
                } else {
                    Resource.errorWithCode(code.toString(), bundle?.getString("retMsg") ?: "")
                }
            }
        }, IntentFilter("action_qq_pay"))
        // The receiver is already registered before this trace and the request go out, so it
        // listens by the time the wallet answers.
        QQChannelRouter.uploadPayStartTrace(trace)
        val req = MqqRequestV2(params.channelOrder.channelData)
        // The SDK's pay request (its PayApi), as the QQ wallet reads it.
        MqqPayUtils.getApi(activity).b(Bundle().apply {
            putString("appId", req.appId); putString("bargainorId", req.partnerId); putString("tokenId", req.prepayId)
            // The QQ-specific signature and signature type are used first. The generic sign fields
            // are used when those are null.
            putString("nonce", req.nonceStr); putString("timeStamp", req.timestamp); putString("sig", req.qqSign ?: req.sign)
            putString("sigType", req.qqSignType ?: req.signType); putString("callbackScheme", req.callbackScheme)
        })
        return result
    }

    companion object {
        /**
         * The error code of the result for a wallet that can't take a v2 pay.
         */
        const val NOT_SUPPORT_CODE = "1001001002"

        // The receiver of the latest pay still waiting for its result; a newer pay replaces it.
        private var pendingReceiver: BroadcastReceiver? = null
    }
}
