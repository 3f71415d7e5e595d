/*
 * Builds the attribute maps for digital-currency payment analytics events: the start and end of
 * channel routing, the start and end of a channel payment, and the start of opening a channel. It
 * only assembles maps and sends nothing, so the caller must hand each result to a reporter. The
 * object holds no state, and the methods may be called in any order. Each call fills a new HashMap
 * and returns it wrapped as unmodifiable, so calling put on the result throws
 * UnsupportedOperationException.
 */
package com.oplus.pay.cn.decp

import java.util.Collections
import java.util.HashMap

/**
 * Description : 数cny埋点打点
 */
internal object DcepPayEventReporter {

    @JvmStatic
    fun reportChannelRoutingStart(
        token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String,
        bizResult: String, bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String
    ): Map<String, String> = Collections.unmodifiableMap(HashMap<String, String>().apply {
        // method_id and event_id hold the same string here, and categoryId and log_tag hold the
        // same constant, so a receiver can match the event on either key.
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
        // report and dataType are fixed values shared by all four channel events; only the event
        // identifiers and the caller's arguments vary.
        put("report", "ALLPR")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    })

    /**
     * Marks the end of routing; pairing it with the start event relies on the caller passing the
     * same traceId and token to both.
     */
    @JvmStatic
    fun reportChannelRoutingEnd(
        token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String,
        bizResult: String, bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String
    ): Map<String, String> = Collections.unmodifiableMap(HashMap<String, String>().apply {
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
        put("report", "ALLPR")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    })

    /**
     * Opens the channel payment step, after routing; routingMethod and outputResult carry whatever
     * the routing step produced.
     */
    @JvmStatic
    fun reportChannelPayStart(
        token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String,
        bizResult: String, bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String
    ): Map<String, String> = Collections.unmodifiableMap(HashMap<String, String>().apply {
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
        put("report", "ALLPR")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    })

    /**
     * Closes the channel payment step; bizResult, bizCode and bizErrorMsg are the caller's values
     * for the outcome.
     */
    @JvmStatic
    fun reportChannelPayEnd(
        token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String,
        bizResult: String, bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String
    ): Map<String, String> = Collections.unmodifiableMap(HashMap<String, String>().apply {
        put("method_id", "event_id_channel_pay_end")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_channel_pay_end")
        put("token", token)
        put("bizNode", bizNode)
        put("traceId", traceId)
        put("traceSource", traceSource)
        put("bizCode", bizCode)
        put("bizResult", bizResult)
        put("bizErrorMsg", bizErrorMsg)
        put("payBizScene", payBizScene)
        put("report", "ALLPR")
        put("dataType", "1")
        put("order", order)
        put("prePayToken", prePayToken)
        put("processToken", processToken)
        put("routingMethod", routingMethod)
        put("outputResult", outputResult)
        put("payType", payType)
    })

    /**
     * Uses its own key set, unlike the four channel events: snake_case country_code, pay_type and
     * result_id, no trace or biz fields, and two upload flags. Iteration order of the returned map
     * follows HashMap hashing, not insertion order.
     */
    @JvmStatic
    fun reportOpenChannelStart(countryCode: String, source: String, order: String, token: String, partnerId: String, payType: String, channelOrder: String, resultId: String): Map<String, String> = Collections.unmodifiableMap(HashMap<String, String>().apply {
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
        // uploadNow and dcs_upload appear only on this event; the four channel events above do not
        // set them.
        put("uploadNow", "Y")
        put("dcs_upload", "enable")
    })
}
