/*
 * Assembles a flat string map of trace fields for the channel routing and channel payment steps,
 * and reports them. buildTraceParams writes the map, and the four upload methods read it back by
 * the same keys. Each upload method passes the values in a fixed order to a DcepPayEventReporter
 * method and hands the result to AutoTrace. The key strings written and read must stay identical,
 * or the uploaded value silently becomes "". toPayBizScene and buildRoutingPath produce values
 * that callers can pass in as payBizScene and routingMethod-style fields.
 */
package com.oplus.pay.cn.decp

import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.platform.usercenter.trace.rumtime.AutoTrace

object TraceReporter {

    /**
     * 构造trace参数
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
        bizErrorMsg: String = ""
    ): Map<String, String> {
        // The map keeps insertion order, and every parameter has a default, so callers override
        // only what differs. A bare call yields the routing node, normal-pay scene, success result
        // and the 03_000_0000 code. processToken is stored twice, under KEY_TOKEN and under the
        // literal "processToken" key, because the upload methods read both. KEY_TRACE_SOURCE is
        // not set here, so it uploads as "" unless the caller adds it to the map.
        return linkedMapOf<String, String>().apply {
            set(BizKeyType.KEY_TOKEN.value, processToken)
            set(BizKeyType.KEY_BIZ_NODE.value, bizNode)
            set(BizKeyType.KEY_TRACE_ID.value, traceId)
            set(BizKeyType.KEY_PAY_BIZ_SCENE.value, payBizScene)
            set(BizKeyType.KEY_BIZ_RESULT.value, bizResult)
            set(BizKeyType.KEY_BIZ_CODE.value, bizCode)
            set(BizKeyType.KEY_BIZ_ERROR_MSG.value, bizErrorMsg)

            set(BizKeyType.KEY_ORDER.value, order)
            set(BizKeyType.KEY_PRE_TOKEN.value, prePayToken)
            set("processToken", processToken)
            set("routingMethod", routingMethod)
            set("outputResult", outputResult)
            set("payType", payType)
        }
    }

    /**
     * Each lookup falls back to "" so a map from any source can be uploaded. The arguments are
     * positional, so their order must match the reporter method's parameter order exactly, and
     * swapping two lines would mislabel fields without a compile error.
     */
    fun uploadChannelRoutingEnd(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            DcepPayEventReporter.reportChannelRoutingEnd(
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
     * Reads the same fourteen keys in the same order as uploadChannelRoutingEnd and differs only
     * in the reporter method it calls.
     */
    fun uploadChannelRoutingStart(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            DcepPayEventReporter.reportChannelRoutingStart(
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
     * Uses the same key-to-argument layout as the routing uploads, so a map built once can be
     * reused for both routing and pay events.
     */
    fun uploadChannelPayEnd(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            DcepPayEventReporter.reportChannelPayEnd(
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
     * Has the same layout as uploadChannelPayEnd, and a missing key here likewise uploads as "".
     */
    fun uploadChannelPayStart(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            DcepPayEventReporter.reportChannelPayStart(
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
     * 由订单类型[OrderType]转换为支付场景[PayBizScene]
     */
    fun toPayBizScene(type: OrderType?): String {
        // A null type falls through to the else branch, so the scene is never empty. For example,
        // RECHARGE gives the recharge scene, SIGN and SIGNANDPAY both give periodic pay, and null
        // or any other type gives normal pay.
        return when (type) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * 由渠道信息构造provider的路由信息
     * @description path信息定义: /支付服务 / 支付方式 / 支付渠道 / 支付类型 /provider
     */
    fun buildRoutingPath(params: OpenChannelParams?): String {
        // With null params every field is null, so the path reduces to the paymentCode segment
        // plus "/provider" on the China flavor and to "/provider" otherwise.
        val paymentCode = params?.paymentCode
        val paymentType = params?.paymentType
        val channelCode = params?.channelCode
        val payType = params?.channelPaymentScene
        return buildProviderPath(paymentCode, paymentType, channelCode, payType)
    }

    /**
     * 由支付码，支付方式，渠道码，支付类型构建路由信息
     * @description path信息定义: /支付服务 / 支付方式 / 支付渠道 / 支付类型 /provider
     */
    private fun buildProviderPath(
        paymentCode: String?,
        paymentType: String?,
        channelCode: String?,
        payType: String?
    ): String {
        // Each optional segment gets its own leading slash only when non-empty, so a missing value
        // drops out without leaving "//" in the path.
        val prevPaymentType =
            if (paymentType.isNullOrEmpty()) "" else "/$paymentType"
        val prevChannelCode =
            if (channelCode.isNullOrEmpty()) "" else "/$channelCode"
        val prevPayType =
            if (payType.isNullOrEmpty()) "" else "/$payType"
        // The segment order differs by flavor. For paymentCode P, paymentType T, channelCode C and
        // payType Q, the China flavor gives "/P/T/C/Q/provider". The other flavor gives
        // "/C/T/provider", putting channel before type and omitting paymentCode and payType. With
        // all four values empty, the other flavor yields just "/provider".
        val path = if (BizHelper.instance.isFlavorChina()) {
            "/$paymentCode" + "$prevPaymentType" + "$prevChannelCode" + "$prevPayType" + "/provider"
        } else {
            "$prevChannelCode" + "$prevPaymentType" + "/provider"
        }
        return path
    }
}
