/*
 * Assembles string maps of channel-routing and channel-pay trace fields, derives a provider path
 * from an order or from channel parameters, and uploads such maps as start and end events through
 * AutoTrace. The map from buildTraceParams uses the keys that the four upload methods read back,
 * so one map can feed any of them. The upload methods also read a trace-source key, which the
 * builder never writes, so that value reaches the event as "" unless the caller adds it. Path
 * building checks BizHelper.isFlavorChina() in the public builders and again in the shared helper.
 * The object holds no state, so calls need no particular order.
 */
package pay.trace5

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
import app.analytics.PayEventMaps

object DradaRelUtils {

    /**
     * Every parameter has a default, so a call with no arguments gives a successful normal-pay
     * channel-routing record with the success status code and empty identifiers.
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
        // A LinkedHashMap keeps the insertion order below, so iterating the result lists the biz
        // keys before the four plain string keys.
        val params = linkedMapOf<String, String>()
        // processToken is written twice, here under the token key and again under "processToken",
        // and each upload method reads both.
        params[BizKeyType.KEY_TOKEN.value] = processToken
        params[BizKeyType.KEY_BIZ_NODE.value] = bizNode
        params[BizKeyType.KEY_TRACE_ID.value] =  traceId
        params[BizKeyType.KEY_PAY_BIZ_SCENE.value] = payBizScene
        params[BizKeyType.KEY_BIZ_RESULT.value] = bizResult
        params[BizKeyType.KEY_BIZ_CODE.value] = bizCode
        params[BizKeyType.KEY_BIZ_ERROR_MSG.value] = bizErrorMsg
        params[BizKeyType.KEY_ORDER.value] = order
        params[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        params["processToken"] = processToken
        params["routingMethod"] = routingMethod
        params["outputResult"] = outputResult
        params["payType"] = payType
        return params
    }

    /**
     * With a null orderInfo every segment is empty and the result is "/provider".
     */
    fun buildPathFromOrder(orderInfo: OrderInfo?): String {
        val channelBizExt = orderInfo?.channelBizExt
        val isChina = BizHelper.isFlavorChina()
        var payType: String? = ""
        var channelCode: String? = ""
        // China takes the pay type from the order. Other flavors take it from the channel
        // extension and fall back to "" when that extension or its channel is null.
        if (isChina) {
            payType = orderInfo?.payType
        } else {
            payType = channelBizExt?.channel ?: ""
        }
        // Outside China the channel is also passed as channelCode, because the helper's non-China
        // branch reads only the third and second segments: channel "x" with paymentType "y" gives
        // "/x/y/provider". In China channelCode is "", so pay type "a" with paymentType "b" gives
        // "/a/b/provider".
        channelCode = if (isChina) "" else payType
        return buildProviderPath(payType, orderInfo?.paymentType, channelCode, "")
    }

    /**
     * The fields fill the four segments in order, so outside China only channelCode and
     * paymentType reach the path, and paymentCode and channelPaymentScene are dropped. A null
     * channelParams gives "/provider".
     */
    fun buildPathFromChannelParams(channelParams: OpenChannelParams?): String {
        return buildProviderPath(channelParams?.paymentCode,
            channelParams?.paymentType,
            channelParams?.channelCode,
            channelParams?.channelPaymentScene)
    }

    // The non-China flavor builds the path from the third and second parts only.
    private fun buildProviderPath(
        path: String?,
        secondPath: String?,
        thirdPath: String?,
        fourthPath: String?
    ): String {
        val isChina = BizHelper.isFlavorChina()
        // Null or empty segments are skipped, and every path ends in "/provider". For
        // example, China with "a", "b", "", "d" gives "/a/b/d/provider". Non-China with the same
        // input gives "/b/provider".
        return if (isChina) {
            "${if (path.isNullOrEmpty()) "" else "/$path"}${if (secondPath.isNullOrEmpty()) "" else "/$secondPath"}${
                if (thirdPath.isNullOrEmpty()) "" else "/$thirdPath"
            }${if (fourthPath.isNullOrEmpty()) "" else "/$fourthPath"}/provider"
        } else {
            "${if (thirdPath.isNullOrEmpty()) "" else "/$thirdPath"}${
                if (secondPath.isNullOrEmpty()) "" else "/$secondPath"
            }/provider"
        }
    }

    /**
     * Both signing order types map to periodic pay. A null orderType, or any type not listed,
     * falls to NORMAL_PAY.
     */
    fun mapOrderTypeToScene(orderType: OrderType?): String {
        return when (orderType) {
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * Reads fourteen keys in the argument order channelPayEndEvent takes them and passes "" for
     * each missing key, so a partial map is still passed on with blank fields.
     */
    fun uploadChannelPayEnd(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(PayEventMaps.channelPayEndEvent(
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
            buildCommonMap["outputResult"] ?:"",
            buildCommonMap["payType"] ?:"",
        ))
    }

    /**
     * Same fields as uploadChannelPayEnd, but for the channel-pay start event.
     */
    fun uploadChannelPayStart(buildCommonMap: Map<String, String>) {
        // Whatever bizNode the map carries is sent unchanged, so a map left at the
        // buildTraceParams default still reports CHANNEL_ROUTING here unless the caller overrides
        // bizNode.
        AutoTrace.get().upload(PayEventMaps.channelPayStartEvent(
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
            buildCommonMap["outputResult"] ?:"",
            buildCommonMap["payType"] ?:"",
        ))
    }

    /**
     * Sends the same fourteen values through channelRoutingEndEvent. The builder's defaults of a
     * CHANNEL_ROUTING node and the routing success code match this event without overrides.
     */
    fun uploadChannelRoutingEnd(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(PayEventMaps.channelRoutingEndEvent(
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
            buildCommonMap["outputResult"] ?:"",
            buildCommonMap["payType"] ?:"",
        ))
    }

    /**
     * The four upload methods share one key list in one order, so adding or renaming a trace field
     * means editing each of them and buildTraceParams together.
     */
    fun uploadChannelRoutingStart(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(PayEventMaps.channelRoutingStartEvent(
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
            buildCommonMap["outputResult"] ?:"",
            buildCommonMap["payType"] ?:"",
        ))
    }

}
