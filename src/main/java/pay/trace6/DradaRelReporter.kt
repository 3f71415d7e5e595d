/*
 * Collects payment-trace fields into a flat string map and turns that map into upload events.
 * buildParams writes each field under a fixed key, and the four upload methods read the same keys
 * back, using "" for any missing key, before passing them to a PayTrackEvents factory and handing
 * the result to AutoTrace. The map carries no state between calls. toBizScene, buildChannelPath
 * and buildOrderPath derive the scene and path strings a caller may put in the map. The segment
 * order of a path depends on BizHelper.isFlavorChina().
 */
package pay.trace6

import app.analytics.PayTrackEvents
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_BIZ_CODE
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_BIZ_ERROR_MSG
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_BIZ_NODE
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_BIZ_RESULT
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_ORDER
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_PAY_BIZ_SCENE
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_PRE_TOKEN
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_TOKEN
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_TRACE_ID
import com.oplus.pay.monitor.api.model.BizKeyType.KEY_TRACE_SOURCE
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.platform.usercenter.trace.rumtime.AutoTrace

object DradaRelReporter {

    /**
     * 构建统一格式的Map参数，允许部分字段为空
     */
    fun buildParams(
        traceId: String = "",
        order: String = "",
        prePayToken: String = "",
        processToken: String = "",
        routingMethod: String = "",
        outputResult: String = "",
        payType: String = "",
        bizNode: String = BizNode.CHANNEL_ROUTING.value,
        payBizScene: String = PayBizScene.NORMAL_PAY.value,
        bizResult: String = BizResult.SUCCESS.value,
        bizCode: String = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
        bizErrorMsg: String
    ): Map<String, String> {
        // bizErrorMsg is the only parameter without a default, so every caller must supply it. No
        // KEY_TRACE_SOURCE entry is written, so traceSource reaches the upload methods as ""
        // unless the caller adds it to the map.
        return mutableMapOf<String, String>().apply {
            // processToken is stored twice, under KEY_TOKEN here and under the literal
            // "processToken" below, because the upload methods read these into separate token and
            // processToken arguments.
            put(KEY_TOKEN.value, processToken)
            put(KEY_BIZ_NODE.value, bizNode)
            put(KEY_TRACE_ID.value, traceId)
            put(KEY_PAY_BIZ_SCENE.value, payBizScene)
            put(KEY_BIZ_RESULT.value, bizResult)
            put(KEY_BIZ_CODE.value, bizCode)
            put(KEY_BIZ_ERROR_MSG.value, bizErrorMsg)
            put(KEY_ORDER.value, order)
            put(KEY_PRE_TOKEN.value, prePayToken)
            // These literal keys must match the literals the upload methods read back; renaming
            // one side silently turns that field into "".
            put("processToken", processToken)
            put("routingMethod", routingMethod)
            put("outputResult", outputResult)
            put("payType", payType)
        }
    }

    /**
     * Null or empty segments are dropped. China example: appId
     * "A", paymentType "P", no channel and checkPort "C" give "/A/P/C/provider".
     */
    private fun buildProviderPath(
        appId: String?,
        paymentType: String?,
        channel: String?,
        checkPort: String?
    ): String {
        val isChina = BizHelper.isFlavorChina()
        return buildString {
            // In China, up to four segments come in the order appId, paymentType, channel,
            // checkPort. If every argument is null or empty, the result is just "/provider".
            if (isChina) {
                append(if (!appId.isNullOrEmpty()) "/$appId" else "")
                append(if (!paymentType.isNullOrEmpty()) "/$paymentType" else "")
                append(if (!channel.isNullOrEmpty()) "/$channel" else "")
                append(if (!checkPort.isNullOrEmpty()) "/$checkPort" else "")
                append("/provider")
            } else {
                append(if (!channel.isNullOrEmpty()) "/$channel" else "")
                append(if (!paymentType.isNullOrEmpty()) "/$paymentType" else "")
                append("/provider")
            }
        }
    }

    /**
     * 上报支付结束
     */
    fun uploadChannelPayEnd(buildCommonMap: Map<String, String>) {
        // Every lookup falls back to "", so a partial map still uploads, with blank fields where
        // keys are absent.
        AutoTrace.get().upload(
            PayTrackEvents.channelPayEnd(
                token = buildCommonMap[KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 上报支付开始
     */
    fun uploadChannelPayStart(buildCommonMap: Map<String, String>) {
        // This method and the two below repeat uploadChannelPayEnd exactly, except for the
        // PayTrackEvents factory they call. Any key added to or renamed in buildParams must be
        // updated in all four methods.
        AutoTrace.get().upload(
            PayTrackEvents.channelPayStart(
                token = buildCommonMap[KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 上报渠道路由结束
     */
    fun uploadChannelRoutingEnd(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            PayTrackEvents.channelRoutingEnd(
                token = buildCommonMap[KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 上报渠道路由开始
     */
    fun uploadChannelRoutingStart(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            PayTrackEvents.channelRoutingStart(
                token = buildCommonMap[KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: ""
            )
        )
    }

    fun toBizScene(orderType: OrderType?): String {
        // A null orderType falls to else and gives NORMAL_PAY. SIGN and SIGNANDPAY both give
        // PERIODIC_PAY.
        return when (orderType) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * paymentCode fills the appId slot and channelPaymentScene fills the checkPort slot, and both
     * are used only in China. A null orderInfo makes every segment null, so the result is
     * "/provider".
     */
    fun buildChannelPath(orderInfo: OpenChannelParams?): String {
        return buildProviderPath(
            orderInfo?.paymentCode,
            orderInfo?.paymentType,
            orderInfo?.channelCode,
            orderInfo?.channelPaymentScene
        )
    }


    fun buildOrderPath(orderInfo: OrderInfo?): String {
        val channel = orderInfo?.channelBizExt
        // In China, payType becomes the first segment and the channel slot gets "", so payType "W"
        // and paymentType "P" give "/W/P/provider". Outside China, realChannel is
        // channelBizExt.channel, or "" when it is absent.
        val realChannel = if (BizHelper.isFlavorChina()) {
            orderInfo?.payType
        } else {
            channel?.channel ?: ""
        }
        // Outside China, realChannel is passed as both appId and channel, but that branch reads
        // only channel, so channel "C" and paymentType "P" give "/C/P/provider". The "" checkPort
        // is always dropped.
        return buildProviderPath(
            realChannel,
            orderInfo?.paymentType,
            if (BizHelper.isFlavorChina()) "" else realChannel,
            ""
        )
    }
}
