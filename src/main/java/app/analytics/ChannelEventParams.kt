/*
 * Builds flat string-to-string parameter maps for channel payment, routing, WeChat off-pay and
 * process-death-recovery analytics events. Each builder fills its own new HashMap with constant
 * tags and the caller's values under fixed keys, then returns a read-only view. Calls therefore
 * share no state and may run in any order. Every map carries categoryId and log_tag set to the
 * same constant. The builders differ in their identifiers, their payload keys and whether they add
 * upload flags. Values are stored as given, so numbers must already be strings.
 */
package app.analytics

import java.util.HashMap

/**
 * 支付 SDK - 分析事件参数构建：渠道事件
 *
 * 输入：调用方业务参数
 * 输出：不可变的 Map<String, String>
 */
object ChannelEventParams {
    /**
     * Records the end of a channel payment by copying the fourteen arguments unchanged into keys
     * of the same name. The parameters are non-null Kotlin Strings, so a Java caller passing null
     * gets an exception before any map is built; empty strings are stored as they are.
     */
    @JvmStatic
    fun buildChannelPayEndEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val map = HashMap<String, String>()
        // method_id and event_id hold the same string here. The four pay and routing builders
        // differ only in this pair of values, so a start and end map built from identical
        // arguments differ in just these two entries.
        map["method_id"] = "event_id_channel_pay_end"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_channel_pay_end"
        map["token"] = token
        map["bizNode"] = bizNode
        map["traceId"] = traceId
        map["traceSource"] = traceSource
        map["bizCode"] = bizCode
        map["bizResult"] = bizResult
        map["bizErrorMsg"] = bizErrorMsg
        map["payBizScene"] = payBizScene
        // Only the four pay and routing builders add these three constant entries; the other
        // builders leave these keys absent rather than setting them to empty strings.
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        map["dataType"] = "1"
        map["order"] = order
        map["prePayToken"] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        // The returned view throws UnsupportedOperationException on put or remove, so a caller
        // needing extra keys must copy it into a new map first; HashMap iteration order does not
        // follow insertion order.
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * Takes the same arguments and produces the same fourteen-argument payload as
     * buildChannelPayEndEvent, with start identifiers in place of end ones.
     */
    @JvmStatic
    fun buildChannelPayStartEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_channel_pay_start"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_channel_pay_start"
        map["token"] = token
        map["bizNode"] = bizNode
        map["traceId"] = traceId
        map["traceSource"] = traceSource
        map["bizCode"] = bizCode
        map["bizResult"] = bizResult
        map["bizErrorMsg"] = bizErrorMsg
        map["payBizScene"] = payBizScene
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        map["dataType"] = "1"
        map["order"] = order
        map["prePayToken"] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * Routing counterpart of the pay builders with the identical payload. routingMethod and
     * outputResult are written like every other argument, with no check that they are non-empty.
     */
    @JvmStatic
    fun buildChannelRoutingEndEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_channel_routing_end"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_channel_routing_end"
        map["token"] = token
        map["bizNode"] = bizNode
        map["traceId"] = traceId
        map["traceSource"] = traceSource
        map["bizCode"] = bizCode
        map["bizResult"] = bizResult
        map["bizErrorMsg"] = bizErrorMsg
        map["payBizScene"] = payBizScene
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        map["dataType"] = "1"
        map["order"] = order
        map["prePayToken"] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        return java.util.Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun buildChannelRoutingStartEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_channel_routing_start"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_channel_routing_start"
        map["token"] = token
        map["bizNode"] = bizNode
        map["traceId"] = traceId
        map["traceSource"] = traceSource
        map["bizCode"] = bizCode
        map["bizResult"] = bizResult
        map["bizErrorMsg"] = bizErrorMsg
        map["payBizScene"] = payBizScene
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        map["dataType"] = "1"
        map["order"] = order
        map["prePayToken"] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * retryTimes, code and status arrive as strings, so a caller holding an Int retry count of 2
     * must pass "2". The result has eleven entries: four constant tags plus the seven arguments.
     */
    @JvmStatic
    fun buildWechatOffpayEvent(type: String, packageName: String, status: String, retryTimes: String, requestId: String, code: String, msg: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_wchat_offpay"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_wchat_offpay"
        map["type"] = type
        map["packageName"] = packageName
        map["status"] = status
        map["retryTimes"] = retryTimes
        map["requestId"] = requestId
        map["code"] = code
        map["msg"] = msg
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * Shares the type, packageName and requestId keys with buildWechatOffpayEvent but adds no
     * status or result fields.
     */
    @JvmStatic
    fun buildWechatOffpayExposureEvent(type: String, packageName: String, requestId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_wchat_offpay_exposure"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_wchat_offpay_exposure"
        map["type"] = type
        map["packageName"] = packageName
        map["requestId"] = requestId
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * Unlike the four pay and routing builders, this stores payType under pay_type and countryCode
     * under country_code, so readers must use these snake_case keys for this event.
     */
    @JvmStatic
    fun buildOpenChannelStartEvent(countryCode: String, source: String, order: String, token: String, partnerId: String, payType: String, channelOrder: String, resultId: String): Map<String, String> {
        val map = HashMap<String, String>()
        // method_id lacks the event_id_ prefix that event_id carries, so the two entries hold
        // different strings for this event.
        map["method_id"] = "open_channel_start"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_open_channel_start"
        map["country_code"] = countryCode
        map["source"] = source
        map["order"] = order
        map["token"] = token
        map["partnerId"] = partnerId
        map["pay_type"] = payType
        map["channelOrder"] = channelOrder
        map["result_id"] = resultId
        // uploadNow is fixed to Y, while the report, dcs_upload and dataType entries of the pay
        // builders are not set.
        map["uploadNow"] = "Y"
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * Mixes key styles: partnerId stays camelCase, while payRequestId, channelId, payOrder,
     * recoveryTime and wechatRespCode become snake_case keys. recoveryTime is taken as a string
     * the caller has already formatted.
     */
    @JvmStatic
    fun buildWechatProcessDeathRecoveryEvent(payRequestId: String, countryCode: String, source: String, order: String, token: String, partnerId: String, channelId: String, payOrder: String, recoveryTime: String, wechatRespCode: String): Map<String, String> {
        val map = HashMap<String, String>()
        // As in buildOpenChannelStartEvent, method_id omits the event_id_ prefix used in event_id,
        // but no uploadNow flag is added.
        map["method_id"] = "wechat_process_death_recovery"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_wechat_process_death_recovery"
        map["pay_request_id"] = payRequestId
        map["country_code"] = countryCode
        map["source"] = source
        map["order"] = order
        map["token"] = token
        map["partnerId"] = partnerId
        map["channel_id"] = channelId
        map["pay_order"] = payOrder
        map["recovery_time"] = recoveryTime
        map["wechat_resp_code"] = wechatRespCode
        return java.util.Collections.unmodifiableMap(map)
    }
}
