/*
 * Builds string maps that describe a payment or channel-routing stage and sends them to the
 * AutoTrace uploader through four stage-specific ChannelEventReport builders. A caller gets a map
 * from buildTraceMap, which can take a scene from getPayBizSceneByOrderType, and hands it to
 * uploadPayStart, uploadPayEnd, uploadRoutingStart or uploadRoutingEnd. Each of these reads the
 * same fourteen keys back out, turning any missing key into an empty string. getRoutePathByParams
 * is separate: it turns channel parameters into a path shaped like the Route paths that the
 * provider classes here declare. The object keeps no fields; each upload starts from
 * AutoTrace.get().
 */
package pay.channel.provider

import app.analytics.ChannelEventReport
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
 * 支付流程，渠道路由的阶段上传工具类
 */
object DradaRelReporter {

    /**
     * 构造上传信息的map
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
        bizErrorMsg: String = "",
    ): Map<String, String> {
        // A new map is built on each call. Every parameter is a non-null String, so all thirteen
        // keys are always present, with empty strings for any field the caller leaves out.
        return mutableMapOf<String, String>().apply {
            // processToken is written both here and under the literal "processToken" key below, so
            // the two entries always hold the same value. There is no separate token parameter.
            put(BizKeyType.KEY_TOKEN.value, processToken)
            put(BizKeyType.KEY_BIZ_NODE.value, bizNode)
            put(BizKeyType.KEY_TRACE_ID.value, traceId)
            put(BizKeyType.KEY_PAY_BIZ_SCENE.value, payBizScene)
            put(BizKeyType.KEY_BIZ_RESULT.value, bizResult)
            put(BizKeyType.KEY_BIZ_CODE.value, bizCode)
            put(BizKeyType.KEY_BIZ_ERROR_MSG.value, bizErrorMsg)
            put(BizKeyType.KEY_ORDER.value, order)
            put(BizKeyType.KEY_PRE_TOKEN.value, prePayToken)
            // These four keys are plain literals rather than BizKeyType values, and the upload
            // methods read them back with the same literals. Renaming one here means renaming it
            // in all four readers too.
            put("processToken", processToken)
            put("routingMethod", routingMethod)
            put("outputResult", outputResult)
            put("payType", payType)
        }
    }

    /**
     * 根据[OrderType]，拿到[PayBizScene.value]
     */
    fun getPayBizSceneByOrderType(type: OrderType?): String {
        // A null type falls to else, like any OrderType not listed. So RECHARGE gives the recharge
        // scene, SIGN or SIGNANDPAY gives periodic pay, and null gives normal pay.
        return when (type) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            OrderType.SIGN,
            OrderType.SIGNANDPAY,
            -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * 根据[OpenChannelParams]，获取渠道路由path
     */
    fun getRoutePathByParams(params: OpenChannelParams?): String {
        // A null params leaves every part null. buildRoutePath then gives "/provider".
        val paymentCode = params?.paymentCode
        val paymentType = params?.paymentType
        val channelCode = params?.channelCode
        val channelPaymentScene = params?.channelPaymentScene
        return buildRoutePath(paymentCode, paymentType, channelCode, channelPaymentScene)
    }

    /**
     * 构造渠道路由的path
     */
    private fun buildRoutePath(
        paymentCode: String?,
        paymentType: String?,
        channelCode: String?,
        channelPaymentScene: String?,
    ): String {
        // Each part that is non-null and non-empty adds "/" plus its value in a fixed order, and
        // "/provider" always ends the path. Skipped parts therefore leave no empty segment.
        return StringBuilder().apply {
            // The China flavor uses up to four parts in the order paymentCode, paymentType,
            // channelCode, scene. For example, paymentCode "a", paymentType "NORMAL_PAY", a null
            // channelCode and an empty scene give "/a/NORMAL_PAY/provider".
            if (BizHelper.isFlavorChina()) {
                if (!paymentCode.isNullOrEmpty()) {
                    append('/')
                    append(paymentCode)
                }
                if (!paymentType.isNullOrEmpty()) {
                    append("/")
                    append(paymentType)
                }
                if (!channelCode.isNullOrEmpty()) {
                    append("/")
                    append(channelCode)
                }
                if (!channelPaymentScene.isNullOrEmpty()) {
                    append("/")
                    append(channelPaymentScene)
                }
                append("/")
                append("provider")
            } else {
                // Other flavors ignore paymentCode and channelPaymentScene and put channelCode
                // before paymentType. For example, channelCode "c" and paymentType "t" give
                // "/c/t/provider", and at most two segments come before provider.
                if (!channelCode.isNullOrEmpty()) {
                    append("/")
                    append(channelCode)
                }
                if (!paymentType.isNullOrEmpty()) {
                    append("/")
                    append(paymentType)
                }
                append("/")
                append("provider")
            }
        }.toString()
    }

    /**
     * 上传支付开始
     */
    fun uploadPayStart(buildCommonMap: Map<String, String>) {
        val trace = AutoTrace.get()
        // Every lookup falls back to "", so a map with missing keys, even an empty one, still
        // uploads with blank fields instead of failing.
        val token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
        // buildTraceMap never writes KEY_TRACE_SOURCE, so traceSource stays empty unless the map
        // passed in carries that key.
        val traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = buildCommonMap["processToken"] ?: ""
        val routingMethod = buildCommonMap["routingMethod"] ?: ""
        val payType = buildCommonMap["payType"] ?: ""
        // outputResult alone is kept nullable here and defaulted to "" at the call below, which
        // gives the same result as the other fields.
        val outputResult = buildCommonMap["outputResult"]

        // The extracted values go by name into buildPayStartArguments, and whatever it returns is
        // uploaded.
        trace.upload(
            ChannelEventReport.buildPayStartArguments(
                token = token,
                bizNode = bizNode,
                traceId = traceId,
                traceSource = traceSource,
                bizCode = bizCode,
                bizResult = bizResult,
                bizErrorMsg = bizErrorMsg,
                payBizScene = payBizScene,
                order = order,
                prePayToken = prePayToken,
                processToken = processToken,
                routingMethod = routingMethod,
                outputResult = outputResult ?: "",
                payType = payType
            )
        )
    }

    /**
     * 上传支付结束
     */
    fun uploadPayEnd(buildCommonMap: Map<String, String>) {
        // This method reads the same keys with the same fallbacks as uploadPayStart, and only the
        // builder differs. A key change must be made in all four upload methods.
        val trace = AutoTrace.get()
        val token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = buildCommonMap["processToken"] ?: ""
        val routingMethod = buildCommonMap["routingMethod"] ?: ""
        val payType = buildCommonMap["payType"] ?: ""
        val outputResult = buildCommonMap["outputResult"]

        // Passing one map to uploadPayStart and then here gives both events identical field
        // values; only the event built differs.
        trace.upload(
            ChannelEventReport.buildPayEndArguments(
                token = token,
                bizNode = bizNode,
                traceId = traceId,
                traceSource = traceSource,
                bizCode = bizCode,
                bizResult = bizResult,
                bizErrorMsg = bizErrorMsg,
                payBizScene = payBizScene,
                order = order,
                prePayToken = prePayToken,
                processToken = processToken,
                routingMethod = routingMethod,
                outputResult = outputResult ?: "",
                payType = payType
            )
        )
    }

    /**
     * 上传渠道路由开始
     */
    fun uploadRoutingStart(buildCommonMap: Map<String, String>) {
        val trace = AutoTrace.get()
        val token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = buildCommonMap["processToken"] ?: ""
        val routingMethod = buildCommonMap["routingMethod"] ?: ""
        val payType = buildCommonMap["payType"] ?: ""
        val outputResult = buildCommonMap["outputResult"]

        // buildTraceMap defaults bizNode to CHANNEL_ROUTING and bizCode to the routing code
        // CODE_03_000_0000. A map built with defaults therefore carries routing values, whichever
        // of the four methods receives it.
        trace.upload(
            ChannelEventReport.buildRoutingStartArguments(
                token = token,
                bizNode = bizNode,
                traceId = traceId,
                traceSource = traceSource,
                bizCode = bizCode,
                bizResult = bizResult,
                bizErrorMsg = bizErrorMsg,
                payBizScene = payBizScene,
                order = order,
                prePayToken = prePayToken,
                processToken = processToken,
                routingMethod = routingMethod,
                outputResult = outputResult ?: "",
                payType = payType
            )
        )
    }

    /**
     * 上传渠道路由结束
     */
    fun uploadRoutingEnd(buildCommonMap: Map<String, String>) {
        // Reads the map exactly as uploadRoutingStart does.
        val trace = AutoTrace.get()
        val token = buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: ""
        val bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: ""
        val traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: ""
        val traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: ""
        val bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: ""
        val bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: ""
        val bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
        val payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: ""
        val order = buildCommonMap[BizKeyType.KEY_ORDER.value] ?: ""
        val prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: ""
        val processToken = buildCommonMap["processToken"] ?: ""
        val routingMethod = buildCommonMap["routingMethod"] ?: ""
        val payType = buildCommonMap["payType"] ?: ""
        val outputResult = buildCommonMap["outputResult"]

        // bizResult and bizCode come from whatever the caller set in buildTraceMap, which defaults
        // them to SUCCESS and the 0000 code. A failed routing must pass these explicitly, or it is
        // reported as success.
        trace.upload(
            ChannelEventReport.buildRoutingEndArguments(
                token = token,
                bizNode = bizNode,
                traceId = traceId,
                traceSource = traceSource,
                bizCode = bizCode,
                bizResult = bizResult,
                bizErrorMsg = bizErrorMsg,
                payBizScene = payBizScene,
                order = order,
                prePayToken = prePayToken,
                processToken = processToken,
                routingMethod = routingMethod,
                outputResult = outputResult ?: "",
                payType = payType
            )
        )
    }
}
