/*
 * Handles the app-pay sub-channel that ARouter finds at the route below. prepareOrder records a
 * success trace at the channel confirmation node, then forwards the channel order to
 * ChannelDispatcher as a confirm request. The trace is logged and uploaded before dispatch, so it
 * records reaching this step, not the outcome of the payment.
 */
package app.pay.miniprogram

import payplugin.ChannelDispatcher
import payplugin.ConfirmRequest
import app.log.logEvent
import app.pay.trace.DradaRelHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.qmf.IQMFSubChannelProvider
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import json.GsonHolder

/**
 * 微信APP支付渠道处理类
 */
@Route(path = "/wxpay/NORMAL_PAY/chinaums/APP_PAY/provider")
class QmfAppPayProvider : IQMFSubChannelProvider() {



    override fun prepareOrder(openChannelParams: OpenChannelParams) {
        // Nullable channel extras become empty strings; partnerCode and channelCode are put in as
        // they are.
        val mapExtras: MutableMap<String, String?> = mutableMapOf(
            "partnerCode" to openChannelParams.bizExt.partnerCode,
            "channelCode" to openChannelParams.channelCode,
            "transType" to openChannelParams.channelExtras.transType.orEmpty(),
            "transMode" to openChannelParams.channelExtras.transMode.orEmpty(),
            "serverTradeType" to openChannelParams.channelExtras.serverTradeType.orEmpty()
        )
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
        // Logs the same parameters locally under the QMFSubChannelHandler tag before they are
        // uploaded.
        PayLogUtil.logEvent("QMFSubChannelHandler", traceParams)
        DradaRelHelper.uploadChannelPayStart(traceParams)

        // The confirm request carries type "01" and uses the channel data as its order id, and
        // dispatch goes through the dispatcher obtained with the application context.
        val confirmRequest = ConfirmRequest()
        confirmRequest.type = "01"
        confirmRequest.orderId = openChannelParams.channelOrder.channelData
        ChannelDispatcher.getInstance(AppContext.appContext).dispatch(confirmRequest)
    }
}
