/*
 * Builds the key/value payloads for payment-flow analytics events, with one factory per event.
 * Every factory fills a new HashMap through apply: first four fixed routing keys (method_id,
 * categoryId, log_tag, event_id), then the caller's strings and any constant flags. It returns an
 * unmodifiable view of that map, and since the backing map never leaves the function, no one can
 * change the result. The object has no fields, so the factories can be called in any order.
 * HashMap iteration order is unspecified, so consumers must look entries up by key.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object PayEventMaps {
    /**
     * Yields 21 entries: 4 routing keys, the 14 arguments under keys spelled like the parameters,
     * and 3 constant flags. All 14 parameters are String, so arguments given out of order still
     * compile and land under the wrong keys; named arguments avoid this. A null passed from Java
     * fails at the call with a NullPointerException before any map is built.
     */
    @JvmStatic
    fun channelPayEndEvent(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        // method_id and event_id carry the same event name; these two values alone tell this
        // payload apart from the other three channel factories.
        put("method_id", "event_id_channel_pay_end")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_channel_pay_end")
        // Caller values are stored unchecked, so an empty string becomes an entry with an empty
        // value, not a missing key.
        put("token", token)
        put("bizNode", bizNode)
        put("traceId", traceId)
        put("traceSource", traceSource)
        put("bizCode", bizCode)
        put("bizResult", bizResult)
        put("bizErrorMsg", bizErrorMsg)
        put("payBizScene", payBizScene)
        // report, dcs_upload and dataType are fixed, not caller-set. Each of the four channel
        // factories repeats these puts, so an edit here must be copied into all four to keep the
        // payloads alike.
        put("report", "DCSPR")
        put("dcs_upload", "enable")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    }.let(Collections::unmodifiableMap)

    /**
     * Same 21 keys and constants as channelPayEndEvent, with only the event-name values differing,
     * so the same arguments yield matching start and end payloads.
     */
    @JvmStatic
    fun channelPayStartEvent(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_channel_pay_start")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_channel_pay_start")
        put("token", token)
        put("bizNode", bizNode)
        put("traceId", traceId)
        put("traceSource", traceSource)
        put("bizCode", bizCode)
        put("bizResult", bizResult)
        put("bizErrorMsg", bizErrorMsg)
        put("payBizScene", payBizScene)
        put("report", "DCSPR")
        put("dcs_upload", "enable")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    }.let(Collections::unmodifiableMap)

    /**
     * routingMethod and outputResult sit alongside the pay fields rather than replacing them, so
     * all four channel events share one key set.
     */
    @JvmStatic
    fun channelRoutingEndEvent(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_channel_routing_end")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_channel_routing_end")
        put("token", token)
        put("bizNode", bizNode)
        put("traceId", traceId)
        put("traceSource", traceSource)
        put("bizCode", bizCode)
        put("bizResult", bizResult)
        put("bizErrorMsg", bizErrorMsg)
        put("payBizScene", payBizScene)
        put("report", "DCSPR")
        put("dcs_upload", "enable")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    }.let(Collections::unmodifiableMap)

    /**
     * Routing-start counterpart of channelRoutingEndEvent, with the same 21 keys.
     */
    @JvmStatic
    fun channelRoutingStartEvent(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_channel_routing_start")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_channel_routing_start")
        put("token", token)
        put("bizNode", bizNode)
        put("traceId", traceId)
        put("traceSource", traceSource)
        put("bizCode", bizCode)
        put("bizResult", bizResult)
        put("bizErrorMsg", bizErrorMsg)
        put("payBizScene", payBizScene)
        put("report", "DCSPR")
        put("dcs_upload", "enable")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    }.let(Collections::unmodifiableMap)

    /**
     * Yields 11 entries. Keys such as pay_type, payment_type and pay_order are snake_case while
     * the parameters are camelCase, so consumers must use the keys as written in the puts.
     */
    @JvmStatic
    fun easypayResultToastEvent(
        payType: String,
        result: String,
        msg: String,
        paymentType: String,
        payOrder: String,
        token: String,
        scene: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_easypay_result_toast")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_easypay_result_toast")
        put("pay_type", payType)
        put("result", result)
        put("msg", msg)
        put("payment_type", paymentType)
        put("pay_order", payOrder)
        put("token", token)
        put("scene", scene)
    }.let(Collections::unmodifiableMap)

    /**
     * Smallest payment payload: the routing keys plus result, code and message, 7 entries in all.
     */
    @JvmStatic
    fun getAuthInfoResultEvent(
        result: String,
        code: String,
        message: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_get_auth_info_result")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_get_auth_info_result")
        put("result", result)
        put("code", code)
        put("message", message)
    }.let(Collections::unmodifiableMap)

    /**
     * Yields 13 entries; the last is a constant uploadNow flag of Y that no other factory here
     * adds.
     */
    @JvmStatic
    fun openChannelStartEvent(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        payType: String,
        channelOrder: String,
        resultId: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        // Here method_id and event_id hold different strings, so matching this payload on one key
        // gives a different value than matching on the other.
        put("method_id", "open_channel_start")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_open_channel_start")
        put("country_code", countryCode)
        put("source", source)
        put("order", order)
        put("token", token)
        put("partnerId", partnerId)
        put("pay_type", payType)
        put("channelOrder", channelOrder)
        put("result_id", resultId)
        put("uploadNow", "Y")
    }.let(Collections::unmodifiableMap)
}
