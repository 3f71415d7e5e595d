/*
 * Builds and uploads tracking records for a payment step. buildTraceParams fills a map of string
 * keys and values, with defaults for the channel-routing node. uploadTrace and uploadTraceVariant
 * read that map back by the same keys and pass the fourteen values, in a fixed order, to a
 * DradaRelEvents builder. They then hand the result to AutoTrace. getProviderPath and toPayScene
 * turn channel parameters and order types into string values for such records, and the object
 * keeps no state between calls.
 */
package pay.trace2

import app.analytics.DradaRelEvents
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
 * 埋点辅助类
 */
object DradaRelHelper {
    /**
     * 拼接provider路径
     * @param openChannelParams 渠道参数
     * @return provider路径
     */
    fun getProviderPath(openChannelParams: OpenChannelParams?): String {
        // In the China flavor the path adds each non-empty paymentCode,
        // paymentType, channelCode and channelPaymentScene, and ends with "/provider". For
        // example, code "wx", empty type, channel "c1" and empty scene give "/wx/c1/provider".
        // Other flavors leave out paymentCode and put channelCode before paymentType, giving
        // "/c1/card/provider", or just "/provider" when both are empty.
        return if (BizHelper.getInstance().isFlavorChina) {
            ((if (openChannelParams?.paymentCode.isNullOrEmpty()) "" else "/" + openChannelParams?.paymentCode)
                    + (if (openChannelParams?.paymentType.isNullOrEmpty()) "" else "/" + openChannelParams?.paymentType)
                    + (if (openChannelParams?.channelCode.isNullOrEmpty()) "" else "/" + openChannelParams?.channelCode)
                    + (if (openChannelParams?.channelPaymentScene.isNullOrEmpty()) "" else "/" + openChannelParams?.channelPaymentScene)
                    + "/provider")
        } else {
            ((if (openChannelParams?.channelCode.isNullOrEmpty()) "" else "/" + openChannelParams?.channelCode)
                    + (if (openChannelParams?.paymentType.isNullOrEmpty()) "" else "/" + openChannelParams?.paymentType)
                    + "/provider")
        }
    }

    /**
     * 上传打点信息
     * @param buildCommonMap 打点数据Map
     */
    fun uploadTrace(buildCommonMap: Map<String, String>) {
        // Each value is looked up by key, and orEmpty turns a missing key into an empty string.
        // buildTraceParams never sets the trace-source key, so for its maps that argument is
        // always empty. All arguments are Strings passed by position, so a swap in this order
        // against buildTrace's parameters still compiles.
        AutoTrace.get().upload(
            DradaRelEvents.buildTrace(
                buildCommonMap.get(BizKeyType.KEY_TOKEN.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_NODE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_TRACE_ID.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_TRACE_SOURCE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_CODE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_RESULT.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_ERROR_MSG.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_PAY_BIZ_SCENE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_ORDER.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_PRE_TOKEN.value).orEmpty(),
                buildCommonMap.get("processToken").orEmpty(),
                buildCommonMap.get("routingMethod").orEmpty(),
                buildCommonMap.get("outputResult").orEmpty(),
                buildCommonMap.get("payType").orEmpty()
            )
        )
    }

    /**
     * 以另一种打点事件上传打点信息
     * @param buildCommonMap 打点数据Map
     */
    fun uploadTraceVariant(buildCommonMap: Map<String, String>) {
        // This reads the same keys in the same order as uploadTrace and differs only in the
        // DradaRelEvents builder. A key added to one of the two should be added to the other as
        // well.
        AutoTrace.get().upload(
            DradaRelEvents.buildTraceVariant(
                buildCommonMap.get(BizKeyType.KEY_TOKEN.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_NODE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_TRACE_ID.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_TRACE_SOURCE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_CODE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_RESULT.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_BIZ_ERROR_MSG.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_PAY_BIZ_SCENE.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_ORDER.value).orEmpty(),
                buildCommonMap.get(BizKeyType.KEY_PRE_TOKEN.value).orEmpty(),
                buildCommonMap.get("processToken").orEmpty(),
                buildCommonMap.get("routingMethod").orEmpty(),
                buildCommonMap.get("outputResult").orEmpty(),
                buildCommonMap.get("payType").orEmpty()
            )
        )
    }


    /**
     * 生成打点信息Map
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
        // LinkedHashMap keeps insertion order, so iterating the result follows the order of the
        // writes below. A call with no arguments gives the channel-routing node, normal-pay scene,
        // success result and code CODE_03_000_0000, with every other value empty.
        val map = LinkedHashMap<String, String>()
        // processToken is stored both here under the token key and again under "processToken", so
        // both upload arguments carry the same value.
        map[BizKeyType.KEY_TOKEN.value] = processToken
        map[BizKeyType.KEY_BIZ_NODE.value] = bizNode
        map[BizKeyType.KEY_TRACE_ID.value] = traceId
        map[BizKeyType.KEY_PAY_BIZ_SCENE.value] = payBizScene
        map[BizKeyType.KEY_BIZ_RESULT.value] = bizResult
        map[BizKeyType.KEY_BIZ_CODE.value] = bizCode
        map[BizKeyType.KEY_BIZ_ERROR_MSG.value] = bizErrorMsg
        map[BizKeyType.KEY_ORDER.value] = order
        map[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        return map
    }

    /**
     * 转换Pay场景
     * @param type 订单类型
     * @return Pay场景
     */
    fun toPayScene(type: OrderType?): String {
        // A null type falls through to else, as does any type not listed. For example, SIGNANDPAY
        // gives the periodic-pay scene, RECHARGE gives the recharge scene, and null gives normal
        // pay.
        return when (type) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }
}
