/*
 * Handles the mini-program sub-channel registered under the route below. It runs the same trace
 * steps as the app-pay provider and differs only in the final step, where it wraps the order in a
 * MiniProgramPayRequest and hands it to MiniProgramLauncher. Because the launcher catches
 * exceptions while building and sending, prepareOrder returns normally even when no mini program
 * opens. The class is open, so subclasses can override prepareOrder.
 */
package app.pay.miniprogram

import app.log.logEvent
import app.pay.trace.DradaRelHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.qmf.IQMFSubChannelProvider
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import json.GsonHolder

/**
 * 微信小程序支付渠道处理类
 */
@Route(path = "/wxpay/NORMAL_PAY/chinaums/MINI_PROGRAM_PAY/provider")
open class QmfMiniProgramPayProvider : IQMFSubChannelProvider() {

    override fun prepareOrder(openChannelParams: OpenChannelParams) {
        val mapExtras: MutableMap<String, String?> = mutableMapOf(
            "partnerCode" to openChannelParams.bizExt.partnerCode,
            "channelCode" to openChannelParams.channelCode,
            "transType" to openChannelParams.channelExtras.transType.orEmpty(),
            "transMode" to openChannelParams.channelExtras.transMode.orEmpty(),
            "serverTradeType" to openChannelParams.channelExtras.serverTradeType.orEmpty()
        )
        // The result is marked success with CODE_04_000_0000 before the launch is attempted, so a
        // failed launch is not reflected in this trace.
        val traceParams = DradaRelHelper.buildTraceParams(
            order = openChannelParams.bizExt.partnerOrder,
            prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
            processToken = openChannelParams.bizExt.processToken,
            outputResult = GsonHolder.toJson(mapExtras),
            payType = DradaRelHelper.buildChannelPath(openChannelParams),
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            bizErrorMsg = ""
        )
        PayLogUtil.logEvent("QMFSubChannelHandler", traceParams)
        DradaRelHelper.uploadChannelPayStart(traceParams)

        // Using getChannelCode as payChannel makes the launcher's channel check pass; channelData
        // must be JSON holding miniProgramId for the launch to name a mini program.
        val payRequest = MiniProgramPayRequest(
            payChannel = MiniProgramPayRequest.getChannelCode(),
            payData = openChannelParams.channelOrder.channelData,
            payType = openChannelParams.paymentCode,
            payRequestId = openChannelParams.payReqId,
            bizExt = openChannelParams.bizExt
        )
        MiniProgramLauncher.launchMiniProgram(payRequest)
    }
}
