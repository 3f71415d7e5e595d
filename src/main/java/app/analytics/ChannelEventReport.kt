/*
 * Builds payloads for channel events: one for opening a channel, and four for the start and end of
 * routing and of payment. The four routing and payment builders share one parameter list and one
 * key set. They differ only in the method_id and event_id constants, which within each of those
 * builders carry the same string. None of the methods keep state; each returns a new read-only
 * map, and nothing here enforces that a start event precedes its end event.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object ChannelEventReport {
    /**
     * Unlike the other builders here, this one takes only eight inputs and stores the payment type
     * under pay_type rather than payType. It also gives method_id a value different from event_id,
     * and adds uploadNow set to Y instead of the report, dcs_upload and dataType constants. The
     * result has 13 entries.
     */
    @JvmStatic
    fun buildOpenChannelStartArguments(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        payType: String,
        channelOrder: String,
        resultId: String,
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "method_id" to "open_channel_start",
        "categoryId" to "2015101",
        "log_tag" to "2015101",
        "event_id" to "event_id_open_channel_start",
        "country_code" to countryCode,
        "source" to source,
        "order" to order,
        "token" to token,
        "partnerId" to partnerId,
        "pay_type" to payType,
        "channelOrder" to channelOrder,
        "result_id" to resultId,
        "uploadNow" to "Y",
    )))

    /**
     * Yields 21 entries: the fourteen parameters plus method_id, categoryId, log_tag, event_id,
     * report, dcs_upload and dataType. Parameter order here differs from the key order in the
     * literal, and because the map is a HashMap copy, neither order survives iteration.
     */
    @JvmStatic
    fun buildRoutingStartArguments(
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
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "method_id" to "event_id_channel_routing_start",
        "categoryId" to "2015101",
        "log_tag" to "2015101",
        "event_id" to "event_id_channel_routing_start",
        "token" to token,
        "bizNode" to bizNode,
        "traceId" to traceId,
        "traceSource" to traceSource,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "bizErrorMsg" to bizErrorMsg,
        "payBizScene" to payBizScene,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "dataType" to "1",
        "order" to order,
        "prePayToken" to prePayToken,
        "processToken" to processToken,
        "routingMethod" to routingMethod,
        "outputResult" to outputResult,
        "payType" to payType,
    )))

    /**
     * Same shape as buildRoutingStartArguments; only method_id and event_id change. All four
     * routing and payment builders must be edited together when a key is added or renamed.
     */
    @JvmStatic
    fun buildPayStartArguments(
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
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "method_id" to "event_id_channel_pay_start",
        "categoryId" to "2015101",
        "log_tag" to "2015101",
        "event_id" to "event_id_channel_pay_start",
        "token" to token,
        "bizNode" to bizNode,
        "traceId" to traceId,
        "traceSource" to traceSource,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "bizErrorMsg" to bizErrorMsg,
        "payBizScene" to payBizScene,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "dataType" to "1",
        "order" to order,
        "prePayToken" to prePayToken,
        "processToken" to processToken,
        "routingMethod" to routingMethod,
        "outputResult" to outputResult,
        "payType" to payType,
    )))

    /**
     * Takes the same inputs as buildRoutingStartArguments. The code itself does not link the start
     * and end events, so any correlation rests on the caller passing the same traceId, order or
     * processToken to both.
     */
    @JvmStatic
    fun buildRoutingEndArguments(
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
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "method_id" to "event_id_channel_routing_end",
        "categoryId" to "2015101",
        "log_tag" to "2015101",
        "event_id" to "event_id_channel_routing_end",
        "token" to token,
        "bizNode" to bizNode,
        "traceId" to traceId,
        "traceSource" to traceSource,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "bizErrorMsg" to bizErrorMsg,
        "payBizScene" to payBizScene,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "dataType" to "1",
        "order" to order,
        "prePayToken" to prePayToken,
        "processToken" to processToken,
        "routingMethod" to routingMethod,
        "outputResult" to outputResult,
        "payType" to payType,
    )))

    /**
     * Payment end counterpart of buildPayStartArguments, with the same fourteen parameters. All
     * parameters are non-null Strings, so a Java caller passing null gets a NullPointerException
     * at call entry rather than a null value in the map.
     */
    @JvmStatic
    fun buildPayEndArguments(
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
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "method_id" to "event_id_channel_pay_end",
        "categoryId" to "2015101",
        "log_tag" to "2015101",
        "event_id" to "event_id_channel_pay_end",
        "token" to token,
        "bizNode" to bizNode,
        "traceId" to traceId,
        "traceSource" to traceSource,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "bizErrorMsg" to bizErrorMsg,
        "payBizScene" to payBizScene,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "dataType" to "1",
        "order" to order,
        "prePayToken" to prePayToken,
        "processToken" to processToken,
        "routingMethod" to routingMethod,
        "outputResult" to outputResult,
        "payType" to payType,
    )))
}
