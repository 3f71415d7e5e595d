/*
 * Builds a flat string map describing one payment-routing trace record, and uploads that map as a
 * start or end event for the routing stage or the pay stage. buildDefaultMap fills the map from
 * plain strings. resolveBizScene and resolveProviderPath turn order and channel data into strings
 * for the callers to use. The four upload methods read the map back using the exact keys
 * buildDefaultMap writes, so a key renamed in one place must be renamed in the other. No state is
 * held between calls; each upload gets the tracker from AutoTrace when it runs.
 */
package dradarel

import app.analytics.PaymentTrackEvents
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * Has no fields, so its results depend only on the arguments and on the flavor check in
 * buildProviderPath.
 */
object DradaRelReporter {

    /**
     * 构建埋点公共参数，processToken 同时作为 token 上报
     */
    fun buildDefaultMap(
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
        bizErrorMsg: String = "",
    ): Map<String, String> {
        // LinkedHashMap keeps insertion order, so iterating the result follows the order of the
        // writes below. No key for trace source is written here, so the upload methods send an
        // empty traceSource unless the map they are given carries that key.
        val map = LinkedHashMap<String, String>()
        // processToken is stored twice, under the token key and under the literal "processToken"
        // key, so the token and processToken fields of every event carry the same value.
        map[BizKeyType.KEY_TOKEN.value] = processToken
        map[BizKeyType.KEY_BIZ_NODE.value] = bizNode
        map[BizKeyType.KEY_TRACE_ID.value] = traceId
        map[BizKeyType.KEY_PAY_BIZ_SCENE.value] = payBizScene
        map[BizKeyType.KEY_BIZ_RESULT.value] = bizResult
        map[BizKeyType.KEY_BIZ_CODE.value] = bizCode
        map[BizKeyType.KEY_BIZ_ERROR_MSG.value] = bizErrorMsg
        map[BizKeyType.KEY_ORDER.value] = order
        map[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        // These last four keys are plain string literals, not BizKeyType values. The upload
        // methods look them up by the same literals, so both sides must spell them identically.
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        return map
    }

    /**
     * 根据路由参数获取 providerPath。
     * 中国区：/paymentCode/paymentType/channelCode/scene/provider
     * 海外区：/channelCode/paymentType/provider
     */
    fun resolveProviderPath(channelParams: OpenChannelParams?): String {
        // A null channelParams makes all four arguments null, which yields just "/provider" in
        // either region.
        return buildProviderPath(
            channelParams?.paymentCode,
            channelParams?.paymentType,
            channelParams?.channelCode,
            channelParams?.channelPaymentScene
        )
    }

    /**
     * 根据订单类型解析支付业务场景
     */
    fun resolveBizScene(orderType: OrderType?): String {
        // Both signing order types map to the periodic-pay scene. A null order type, or any type
        // not listed, falls to NORMAL_PAY. Example: SIGNANDPAY gives PERIODIC_PAY and null gives
        // NORMAL_PAY.
        return when (orderType) {
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    private fun buildProviderPath(
        paymentCode: String?,
        paymentType: String?,
        channelCode: String?,
        channelPaymentScene: String?,
    ): String {
        // The flavor check picks the segment layout at run time. The China branch uses all four
        // fields with paymentType before channelCode, while the other branch uses two fields in
        // the opposite order.
        return if (BizHelper.isFlavorChina()) {
            // Each of the four segments is dropped when null or empty. Example: paymentCode "A",
            // paymentType "B", empty channelCode and scene "S" give "/A/B/S/provider".
            StringBuilder()
                .append(if (paymentCode.isNullOrEmpty()) "" else "/$paymentCode")
                .append(if (paymentType.isNullOrEmpty()) "" else "/$paymentType")
                .append(if (channelCode.isNullOrEmpty()) "" else "/$channelCode")
                .append(if (channelPaymentScene.isNullOrEmpty()) "" else "/$channelPaymentScene")
                .append("/provider")
                .toString()
        } else {
            // Drops paymentCode and channelPaymentScene entirely and puts channelCode before
            // paymentType. Example: channelCode "C" with paymentType "B" gives "/C/B/provider",
            // and both empty give "/provider".
            StringBuilder()
                .append(if (channelCode.isNullOrEmpty()) "" else "/$channelCode")
                .append(if (paymentType.isNullOrEmpty()) "" else "/$paymentType")
                .append("/provider")
                .toString()
        }
    }

    /**
     * Reads fourteen fields from the map, each becoming an empty string when its key is absent, so
     * a partial or even empty map still uploads an event instead of failing. The four upload
     * methods differ only in which PaymentTrackEvents builder receives these fields.
     */
    fun uploadPayEndTrace(buildCommonMap: Map<String, String>) {
        // The tracker is looked up on every call rather than kept in the object.
        val trackService = AutoTrace.get()
        // 上报埋点
        trackService.upload(
            PaymentTrackEvents.buildPayEndEvent(
                token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: "",
            )
        )
    }

    /**
     * Same field mapping as uploadPayEndTrace, but passed to the pay-start builder. A map with
     * only defaults from buildDefaultMap reports the channel-routing node, normal pay scene and
     * success result.
     */
    fun uploadPayStartTrace(buildCommonMap: Map<String, String>) {
        val trackService = AutoTrace.get()
        // 上报埋点
        trackService.upload(
            PaymentTrackEvents.buildPayStartEvent(
                token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: "",
            )
        )
    }

    /**
     * Same field mapping, passed to the routing-end builder. bizResult, bizCode and bizErrorMsg
     * are taken from the map as given, so a failure must be set in buildDefaultMap; left at their
     * defaults, they report success with CODE_03_000_0000.
     */
    fun uploadRoutingEndTrace(buildCommonMap: Map<String, String>) {
        val trackService = AutoTrace.get()
        // 上报埋点
        trackService.upload(
            PaymentTrackEvents.buildRoutingEndEvent(
                token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: "",
            )
        )
    }

    /**
     * Routing-start counterpart of uploadRoutingEndTrace. If both are given the same map, the
     * start and end events carry identical traceId, token and order values.
     */
    fun uploadRoutingStartTrace(buildCommonMap: Map<String, String>) {
        val trackService = AutoTrace.get()
        // 上报埋点
        trackService.upload(
            PaymentTrackEvents.buildRoutingStartEvent(
                token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = buildCommonMap["processToken"] ?: "",
                routingMethod = buildCommonMap["routingMethod"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
                payType = buildCommonMap["payType"] ?: "",
            )
        )
    }
}
