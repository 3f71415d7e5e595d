/*
 * Builds and uploads trace events for the channel routing and channel payment stages through
 * AutoTrace, and derives the scene and provider path values those events carry. buildTraceMap
 * produces a flat string map whose keys match those that the four report functions read. Each
 * report function passes the same fourteen values to a different AnalyticsEvents factory. The
 * provider path helpers turn channel parameters or order info into a slash-separated path ending
 * in "/provider". The segments they choose depend on BizHelper.isFlavorChina.
 */
package pay.trace

import app.analytics.AnalyticsEvents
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
 * 埋点报告工具类
 * <p>
 * 封装渠道路由相关的统计埋点上报逻辑。
 * @see com.platform.usercenter.trace.rumtime.AutoTrace
 */
object DradaRelReporter {

    /**
     * 通用埋点上报
     * @param buildCommonMap 埋点数据
     */
    fun reportChannelPayEnd(buildCommonMap: Map<String, String>) {
        // Reads fourteen values in a fixed positional order that must match the channelPayEnd
        // parameter list. Any missing key becomes an empty string, so the event always receives
        // every argument. For a map from buildTraceMap, KEY_TRACE_SOURCE is never put, so trace
        // source is always uploaded as "".
        AutoTrace.get().upload(
            AnalyticsEvents.channelPayEnd(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["processToken"] ?: "",
                buildCommonMap["routingMethod"] ?: "",
                buildCommonMap["outputResult"] ?: "",
                buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 通用埋点上报
     * @param buildCommonMap 埋点数据
     */
    fun reportChannelPayStart(buildCommonMap: Map<String, String>) {
        // Uses the same key-to-argument mapping as reportChannelPayEnd and differs only in the
        // event factory, so changing a key means changing all four report functions alike.
        AutoTrace.get().upload(
            AnalyticsEvents.channelPayStart(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["processToken"] ?: "",
                buildCommonMap["routingMethod"] ?: "",
                buildCommonMap["outputResult"] ?: "",
                buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 通用埋点上报
     * @param buildCommonMap 埋点数据
     */
    fun reportChannelRoutingEnd(buildCommonMap: Map<String, String>) {
        // Same fourteen lookups as the other report functions, built with channelRoutingEnd
        // instead.
        AutoTrace.get().upload(
            AnalyticsEvents.channelRoutingEnd(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["processToken"] ?: "",
                buildCommonMap["routingMethod"] ?: "",
                buildCommonMap["outputResult"] ?: "",
                buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 通用埋点上报
     * @param buildCommonMap 埋点数据
     */
    fun reportChannelRoutingStart(buildCommonMap: Map<String, String>) {
        // Same fourteen lookups, built with channelRoutingStart; an empty map still uploads an
        // event with every field set to "".
        AutoTrace.get().upload(
            AnalyticsEvents.channelRoutingStart(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["processToken"] ?: "",
                buildCommonMap["routingMethod"] ?: "",
                buildCommonMap["outputResult"] ?: "",
                buildCommonMap["payType"] ?: ""
            )
        )
    }

    /**
     * 将 OrderType 转换为支付业务场景
     * @param type 订单类型
     * @return 支付业务场景名称
     */
    fun toPayBizScene(type: OrderType?): String {
        // A null type matches no branch and falls through to the else case, giving NORMAL_PAY.
        return when (type) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            // Signing alone and signing with payment both count as periodic pay.
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * 创建通用埋点数据 Map
     */
    fun buildTraceMap(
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
        // Each call returns a new map typed as read-only Map. All thirteen keys are always put,
        // even with empty values, so every report lookup except trace source finds an entry.
        return mutableMapOf<String, String>().apply {
            // KEY_TOKEN is filled from processToken, so the token field and the "processToken"
            // field always carry the same value.
            put(BizKeyType.KEY_TOKEN.value, processToken)
            put(BizKeyType.KEY_BIZ_NODE.value, bizNode)
            put(BizKeyType.KEY_TRACE_ID.value, traceId)
            // Defaults to NORMAL_PAY. Callers can pass toPayBizScene(type) so that recharge or
            // periodic orders are tagged correctly.
            put(BizKeyType.KEY_PAY_BIZ_SCENE.value, payBizScene)
            put(BizKeyType.KEY_BIZ_RESULT.value, bizResult)
            put(BizKeyType.KEY_BIZ_CODE.value, bizCode)
            // bizErrorMsg has no default, so every call must name it, even for a success with an
            // empty message.
            put(BizKeyType.KEY_BIZ_ERROR_MSG.value, bizErrorMsg)
            put(BizKeyType.KEY_ORDER.value, order)
            put(BizKeyType.KEY_PRE_TOKEN.value, prePayToken)
            // These literal keys must be spelled exactly as the literals read in the report
            // functions, or those fields upload as "".
            put("processToken", processToken)
            put("routingMethod", routingMethod)
            put("outputResult", outputResult)
            put("payType", payType)
        }
    }

    /**
     * 从 OpenChannelParams 构建 provider 路由路径
     * @param openChannelParams 开放渠道参数
     * @return provider 路由路径
     */
    fun buildProviderPathFromChannel(openChannelParams: OpenChannelParams?): String {
        // A null params object makes every segment null, which gives "/provider" in either flavor.
        return buildProviderPath(
            openChannelParams?.paymentCode,
            openChannelParams?.paymentType,
            openChannelParams?.channelCode,
            openChannelParams?.channelPaymentScene
        )
    }

    // 按非空的路径段拼接出以 /provider 结尾的路径
    private fun buildProviderPath(
        paymentCode: String?,
        paymentType: String?,
        channelCode: String?,
        channelPaymentScene: String?
    ): String {
        // The flavor flag is read here on each call; buildProviderPathFromOrder reads it
        // separately to choose the arguments it passes in.
        val lgeRoutePathIsChina = BizHelper.isFlavorChina
        // In the China flavor the path is paymentCode, paymentType, channelCode,
        // channelPaymentScene, then provider. Other flavors use only channelCode and paymentType,
        // in that order, and ignore paymentCode and the scene. Empty or null segments are
        // dropped: paymentCode "a", paymentType "", channelCode "c" and scene null give
        // "/a/c/provider" in China and "/c/provider" elsewhere.
        return if (lgeRoutePathIsChina) {
            "${if (paymentCode.isNullOrEmpty()) "" else "/$paymentCode"}${if (paymentType.isNullOrEmpty()) "" else "/$paymentType"}${if (channelCode.isNullOrEmpty()) "" else "/$channelCode"}${if (channelPaymentScene.isNullOrEmpty()) "" else "/$channelPaymentScene"}/provider"
        } else {
            "${if (channelCode.isNullOrEmpty()) "" else "/$channelCode"}${if (paymentType.isNullOrEmpty()) "" else "/$paymentType"}/provider"
        }
    }

    /**
     * 从 OrderInfo 构建 provider 路由路径
     * @param orderInfo 订单信息
     * @return provider 路由路径
     */
    fun buildProviderPathFromOrder(orderInfo: OrderInfo?): String {
        // A null orderInfo or a missing channelBizExt leaves this null, so the non-China branch
        // falls back to "".
        val extChannelBizExt = orderInfo?.channelBizExt
        // In China the order's payType fills the paymentCode slot. Elsewhere the channel from
        // channelBizExt is used, and it later fills the channelCode slot instead.
        val lgeRoutePathPayType = if (BizHelper.isFlavorChina) {
            orderInfo?.payType
        } else {
            extChannelBizExt?.channel ?: ""
        }
        // Traced with payType "x", channel "c" and paymentType "p": in China this gives
        // "/x/p/provider", since channelCode and scene are "". Elsewhere the first argument is
        // ignored and it gives "/c/p/provider".
        return buildProviderPath(
            lgeRoutePathPayType,
            orderInfo?.paymentType,
            if (BizHelper.isFlavorChina) "" else lgeRoutePathPayType,
            ""
        )
    }
}
