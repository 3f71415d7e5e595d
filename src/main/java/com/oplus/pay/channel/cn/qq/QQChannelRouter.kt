/*
 * Works out the route path used to find a payment provider for an open-channel request, maps an
 * order type to a pay-business scene, and reports routing and payment progress to tracing.
 * buildTraceMap assembles a string map, and the four upload methods read it back by the same keys,
 * each sending one event through AutoTrace. The object holds no state, so the methods can be
 * called in any order from any caller.
 */
package com.oplus.pay.channel.cn.qq

import app.analytics.ChannelPayLogEvents
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.platform.usercenter.trace.rumtime.AutoTrace

object QQChannelRouter {
    /**
     * Joins the non-empty arguments as '/'-prefixed segments and appends '/provider'; null and
     * empty arguments are both dropped, so all-empty input gives just '/provider'.
     */
    private fun buildRoutePath(
        payType: String?,
        paySubType: String?,
        channel: String?,
        channelPaySubType: String?
    ): String {
        // China flavor uses all four segments in the order payType, paySubType, channel,
        // channelPaySubType, e.g. "qqwallet", "NORMAL_PAY", null, null gives
        // "/qqwallet/NORMAL_PAY/provider", the route on QQWalletNormalPayProvider. Other flavors
        // use only channel then paySubType, so channel "x" with paySubType "NORMAL_PAY" gives
        // "/x/NORMAL_PAY/provider" and payType is ignored.
        return if (BizHelper.isFlavorChina()) {
            "${if (payType.isNullOrEmpty()) "" else "/$payType"}${if (paySubType.isNullOrEmpty()) "" else "/$paySubType"}${if (channel.isNullOrEmpty()) "" else "/$channel"}${if (channelPaySubType.isNullOrEmpty()) "" else "/$channelPaySubType"}/provider"
        } else {
            "${if (channel.isNullOrEmpty()) "" else "/$channel"}${if (paySubType.isNullOrEmpty()) "" else "/$paySubType"}/provider"
        }
    }

    /**
     * Returns a scene value string of the kind buildTraceMap takes as payBizScene.
     */
    fun toPayBizScene(orderType: OrderType?): String {
        return when (orderType) {
            // Both sign-type orders count as periodic payment.
            OrderType.SIGN,
            OrderType.SIGNANDPAY
            -> PayBizScene.PERIODIC_PAY.value

            // Recharge keeps its own scene; null and every other order type fall to the else
            // branch and become normal pay.
            OrderType.RECHARGE
            -> PayBizScene.RECHARGE.value

            else
            -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * Maps request fields onto the route segments in this order: paymentCode, paymentType,
     * channelCode, channelPaymentScene. A null params object makes all four null, giving
     * '/provider'; the body shown never yields null.
     */
    fun getRoutePath(params: OpenChannelParams?): String? {
        return buildRoutePath(
            params?.paymentCode,
            params?.paymentType,
            params?.channelCode,
            params?.channelPaymentScene
        )
    }

    /**
     * Defaults describe a successful channel-routing step in a normal-pay scene with the routing
     * success code, so callers pass only what differs. processToken is stored twice, under the
     * token key and under "processToken". No trace-source entry is added, so the uploads send an
     * empty traceSource unless the caller puts one into the returned mutable map.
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
        bizErrorMsg: String = ""
    ): MutableMap<String, String> {
        // linkedMapOf keeps insertion order, so iterating the map follows the order listed here;
        // if two keys were equal, the later pair would replace the earlier.
        return linkedMapOf(
            BizKeyType.KEY_TOKEN.value to processToken,
            BizKeyType.KEY_BIZ_NODE.value to bizNode,
            BizKeyType.KEY_TRACE_ID.value to traceId,
            BizKeyType.KEY_PAY_BIZ_SCENE.value to payBizScene,
            BizKeyType.KEY_BIZ_RESULT.value to bizResult,
            BizKeyType.KEY_BIZ_CODE.value to bizCode,
            BizKeyType.KEY_BIZ_ERROR_MSG.value to bizErrorMsg,
            BizKeyType.KEY_ORDER.value to order,
            BizKeyType.KEY_PRE_TOKEN.value to prePayToken,
            "processToken" to processToken,
            "routingMethod" to routingMethod,
            "outputResult" to outputResult,
            "payType" to payType
        )
    }

    /**
     * trace路由，开始跳转
     */
    fun uploadRoutingStartTrace(buildCommonMap: Map<String, String>) {
        // Each of the fourteen fields is looked up by the same key buildTraceMap writes, and any
        // missing key is sent as an empty string, so a partial map still uploads.
        AutoTrace.get().upload(
            ChannelPayLogEvents.routingStartParams(
                token = buildCommonMap.get(BizKeyType.KEY_TOKEN.value) ?: "",
                bizNode = buildCommonMap.get(BizKeyType.KEY_BIZ_NODE.value) ?: "",
                traceId = buildCommonMap.get(BizKeyType.KEY_TRACE_ID.value) ?: "",
                traceSource = buildCommonMap.get(BizKeyType.KEY_TRACE_SOURCE.value) ?: "",
                bizCode = buildCommonMap.get(BizKeyType.KEY_BIZ_CODE.value) ?: "",
                bizResult = buildCommonMap.get(BizKeyType.KEY_BIZ_RESULT.value) ?: "",
                bizErrorMsg = buildCommonMap.get(BizKeyType.KEY_BIZ_ERROR_MSG.value) ?: "",
                payBizScene = buildCommonMap.get(BizKeyType.KEY_PAY_BIZ_SCENE.value) ?: "",
                order = buildCommonMap.get(BizKeyType.KEY_ORDER.value) ?: "",
                prePayToken = buildCommonMap.get(BizKeyType.KEY_PRE_TOKEN.value) ?: "",
                processToken = buildCommonMap.get("processToken") ?: "",
                routingMethod = buildCommonMap.get("routingMethod") ?: "",
                payType = buildCommonMap.get("payType") ?: "",
                outputResult = buildCommonMap.get("outputResult") ?: "",


                )
        )
    }


    /**
     * trace路由，完成跳转
     */
    fun uploadRoutingEndTrace(buildCommonMap: Map<String, String>) {
        // Same fourteen fields and empty-string fallback as the routing-start event, passed to the
        // routing-end builder instead.
        AutoTrace.get().upload(
            ChannelPayLogEvents.routingEndParams(
                token = buildCommonMap.get(BizKeyType.KEY_TOKEN.value) ?: "",
                bizNode = buildCommonMap.get(BizKeyType.KEY_BIZ_NODE.value) ?: "",
                traceId = buildCommonMap.get(BizKeyType.KEY_TRACE_ID.value) ?: "",
                traceSource = buildCommonMap.get(BizKeyType.KEY_TRACE_SOURCE.value) ?: "",
                bizCode = buildCommonMap.get(BizKeyType.KEY_BIZ_CODE.value) ?: "",
                bizResult = buildCommonMap.get(BizKeyType.KEY_BIZ_RESULT.value) ?: "",
                bizErrorMsg = buildCommonMap.get(BizKeyType.KEY_BIZ_ERROR_MSG.value) ?: "",
                payBizScene = buildCommonMap.get(BizKeyType.KEY_PAY_BIZ_SCENE.value) ?: "",
                order = buildCommonMap.get(BizKeyType.KEY_ORDER.value) ?: "",
                prePayToken = buildCommonMap.get(BizKeyType.KEY_PRE_TOKEN.value) ?: "",
                processToken = buildCommonMap.get("processToken") ?: "",
                routingMethod = buildCommonMap.get("routingMethod") ?: "",
                payType = buildCommonMap.get("payType") ?: "",
                outputResult = buildCommonMap.get("outputResult") ?: "",


                )
        )
    }


    /**
     * trace支付，开始支付
     */
    fun uploadPayStartTrace(buildCommonMap: Map<String, String>) {
        // Reads the same fields as the routing events, using index syntax in place of get, with
        // missing keys sent as empty strings.
        AutoTrace.get().upload(
            ChannelPayLogEvents.payStartParams(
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
                payType = buildCommonMap["payType"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
            )
        )
    }


    /**
     * trace 支付，支付结束
     */
    fun uploadPayEndTrace(buildCommonMap: Map<String, String>) {
        // Differs from uploadPayStartTrace only in calling the pay-end event builder.
        AutoTrace.get().upload(
            ChannelPayLogEvents.payEndParams(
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
                payType = buildCommonMap["payType"] ?: "",
                outputResult = buildCommonMap["outputResult"] ?: "",
            )
        )
    }


}
