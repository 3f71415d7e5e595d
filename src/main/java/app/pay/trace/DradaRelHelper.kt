/*
 * Builds a flat string map of payment-tracing fields and uploads it to AutoTrace as one of four
 * channel events. A caller first fills a map with buildTraceParams, which writes the standard
 * BizKeyType keys plus four literal keys. It then passes the map to an upload method, which reads
 * every key back, turns absent ones into empty strings and hands all fourteen values, in a fixed
 * order, to a ChannelEventParams builder. The object holds no fields, so no state carries over
 * between calls. resolveBizScene maps an order type to a scene value, and buildChannelPath and
 * buildOrderPath make a slash-joined provider path whose shape depends on whether BizHelper
 * reports the China flavor.
 */
package app.pay.trace

import app.analytics.ChannelEventParams
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * 支付链路监测埋点工具：组装 extra 参数，并通过 AutoTrace 上报。
 */
object DradaRelHelper {

    /**
     * 构建一份 extra 参数（业务节点默认为渠道路由）。
     */
    fun buildTraceParams(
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
        // linkedMapOf keeps insertion order for anyone iterating the result, but the upload
        // methods look values up by key, so reordering the writes below does not change what they
        // send.
        val extra = linkedMapOf<String, String>()
        // processToken is written under both KEY_TOKEN and the literal "processToken" key.
        // KEY_TRACE_SOURCE is never set, so maps from here upload an empty traceSource.
        extra[BizKeyType.KEY_TOKEN.value] = processToken
        extra[BizKeyType.KEY_BIZ_NODE.value] = bizNode
        extra[BizKeyType.KEY_TRACE_ID.value] = traceId
        extra[BizKeyType.KEY_PAY_BIZ_SCENE.value] = payBizScene
        extra[BizKeyType.KEY_BIZ_RESULT.value] = bizResult
        extra[BizKeyType.KEY_BIZ_CODE.value] = bizCode
        // bizErrorMsg is the only parameter without a default, so every caller must pass it, even
        // if only as an empty string.
        extra[BizKeyType.KEY_BIZ_ERROR_MSG.value] = bizErrorMsg
        extra[BizKeyType.KEY_ORDER.value] = order
        extra[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        extra["processToken"] = processToken
        extra["routingMethod"] = routingMethod
        extra["outputResult"] = outputResult
        extra["payType"] = payType
        // Every key written above is always present, even with an empty value, so the ?: ""
        // fallbacks in the upload methods only take effect for maps built some other way.
        return extra
    }


    // 拼接 provider 路径，空段跳过
    private fun buildProviderPath(
        paymentCode: String?,
        paymentType: String?,
        channelCode: String?,
        channelPaymentScene: String?
    ): String {
        // The flavor is checked on every call. For example, domestic with paymentCode "A",
        // paymentType "", channelCode "C" and a null scene gives "/A/C/provider", while
        // non-domestic with channelCode "C" and paymentType "T" gives "/C/T/provider".
        val isDomestic = BizHelper.isFlavorChina()
        // Domestic builds look like
        // "[/paymentCode][/paymentType][/channelCode][/channelPaymentScene]/provider". Others use
        // only "[/channelCode][/paymentType]/provider", so with both empty that is just
        // "/provider".
        return if (isDomestic) {
            (if (paymentCode.isNullOrEmpty()) "" else "/$paymentCode") +
                    (if (paymentType.isNullOrEmpty()) "" else "/$paymentType") +
                    (if (channelCode.isNullOrEmpty()) "" else "/$channelCode") +
                    (if (channelPaymentScene.isNullOrEmpty()) "" else "/$channelPaymentScene") +
                    "/provider"
        } else {

            (if (channelCode.isNullOrEmpty()) "" else "/$channelCode") +
                    (if (paymentType.isNullOrEmpty()) "" else "/$paymentType") +
                    "/provider"
        }
    }


    /**
     * Reads fourteen values by key and passes them by position to buildChannelPayEndEvent. All of
     * them are Strings, so a swapped argument would still compile, and the order must match the
     * builder's parameter order.
     */
    fun uploadChannelPayEnd(map: Map<String, String>) {
        // The AutoTrace instance is fetched on every call rather than cached in this object.
        val autoTrace = AutoTrace.get()
        val params = ChannelEventParams
        // token and processToken come from different keys, and in maps from buildTraceParams both
        // hold the same processToken value.
        val token = map[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val errorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = map[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = map["processToken"] ?: ""
        val routingMethod = map["routingMethod"] ?: ""
        val payType = map["payType"] ?: ""
        // outputResult is read after payType but passed before it, so the read order here is not
        // the argument order.
        val outputResult = map["outputResult"] ?: ""
        autoTrace.upload(
            params.buildChannelPayEndEvent(
                token,
                bizNode,
                traceId,
                traceSource,
                bizCode,
                bizResult,
                errorMsg,
                payBizScene,
                order,
                prePayToken,
                processToken,
                routingMethod,
                outputResult,
                payType
            )
        )
    }

    /**
     * Expects the same keys as the other upload methods, so one map from buildTraceParams can feed
     * any of the four events.
     */
    fun uploadChannelPayStart(map: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        val params = ChannelEventParams
        val token = map[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val errorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = map[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = map["processToken"] ?: ""
        val routingMethod = map["routingMethod"] ?: ""
        val payType = map["payType"] ?: ""
        val outputResult = map["outputResult"] ?: ""
        // Same as uploadChannelPayEnd, except this sends the channel pay start event.
        autoTrace.upload(
            params.buildChannelPayStartEvent(
                token,
                bizNode,
                traceId,
                traceSource,
                bizCode,
                bizResult,
                errorMsg,
                payBizScene,
                order,
                prePayToken,
                processToken,
                routingMethod,
                outputResult,
                payType
            )
        )
    }

    /**
     * Missing keys become empty strings here too, so an empty map still uploads an event with
     * every field blank.
     */
    fun uploadChannelRoutingEnd(map: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        val params = ChannelEventParams
        val token = map[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val errorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = map[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = map["processToken"] ?: ""
        val routingMethod = map["routingMethod"] ?: ""
        val payType = map["payType"] ?: ""
        val outputResult = map["outputResult"] ?: ""
        // Same as uploadChannelPayEnd, except this sends the channel routing end event.
        autoTrace.upload(
            params.buildChannelRoutingEndEvent(
                token,
                bizNode,
                traceId,
                traceSource,
                bizCode,
                bizResult,
                errorMsg,
                payBizScene,
                order,
                prePayToken,
                processToken,
                routingMethod,
                outputResult,
                payType
            )
        )
    }

    /**
     * The argument list is identical across all four upload methods, and only the
     * ChannelEventParams builder called differs.
     */
    fun uploadChannelRoutingStart(map: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        val params = ChannelEventParams
        val token = map[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val errorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = map[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = map["processToken"] ?: ""
        val routingMethod = map["routingMethod"] ?: ""
        val payType = map["payType"] ?: ""
        val outputResult = map["outputResult"] ?: ""
        // Same as uploadChannelPayEnd, except this sends the channel routing start event.
        autoTrace.upload(
            params.buildChannelRoutingStartEvent(
                token,
                bizNode,
                traceId,
                traceSource,
                bizCode,
                bizResult,
                errorMsg,
                payBizScene,
                order,
                prePayToken,
                processToken,
                routingMethod,
                outputResult,
                payType
            )
        )
    }


    /**
     * A null type, or any type other than RECHARGE, SIGN or SIGNANDPAY, falls to else and gives
     * NORMAL_PAY, which is also buildTraceParams' default scene. For example, SIGNANDPAY gives
     * PERIODIC_PAY.
     */
    fun resolveBizScene(type: OrderType?): String {
        return when (type) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            OrderType.SIGN,
            OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }


    /**
     * A null params object passes four nulls, which gives just "/provider" in either flavor.
     */
    fun buildChannelPath(params: OpenChannelParams?): String {
        return buildProviderPath(
            params?.paymentCode,
            params?.paymentType,
            params?.channelCode,
            params?.channelPaymentScene
        )
    }


    /**
     * Domestic builds give "/payType/paymentType/provider" with empty segments skipped. Other
     * builds give "/channel/paymentType/provider", so channel "X" and paymentType "Y" produce
     * "/X/Y/provider".
     */
    fun buildOrderPath(info: OrderInfo?): String {
        val bizExt = info?.channelBizExt
        // The flavor is checked twice here and once more inside buildProviderPath, and all three
        // checks must agree for the segments to land in the intended slots.
        val payCode = if (BizHelper.isFlavorChina()) {
            info?.payType
        } else {
            // Null becomes "" here, but buildProviderPath treats null and empty the same, so the
            // path is unchanged either way.
            bizExt?.channel ?: ""
        }
        // The non-domestic path ignores its first argument, so payCode is repeated in the
        // channelCode slot for it to appear. Domestic builds leave that slot empty.
        val channelPayType = if (BizHelper.isFlavorChina()) "" else payCode
        return buildProviderPath(payCode, info?.paymentType, channelPayType, "")
    }
}
