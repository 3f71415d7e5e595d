/*
 * Builds the read-only payload maps for the start and end of channel routing and of channel
 * payment. All four builders take the same fourteen String arguments in the same order and produce
 * the same keys. They differ only in the identifier stored under both method_id and event_id.
 * Beside the caller's values, every map gets the same fixed report, dcs_upload and dataType
 * entries, so every event from this object carries them.
 */
package app.analytics

import java.util.Collections

object PaymentTrackEvents {

    /**
     * Records the end of the channel payment step. Because every parameter is a non-null Kotlin
     * String, a Java caller passing null fails at the call with an exception before any map is
     * built.
     */
    @JvmStatic
    fun buildPayEndEvent(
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
        payType: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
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
            "payType" to payType
        ))

    /**
     * Records the start of the channel payment step. Pairing a start with its end relies on the
     * caller passing the same traceId and token to both, since nothing here links the two events.
     */
    @JvmStatic
    fun buildPayStartEvent(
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
        payType: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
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
            "payType" to payType
        ))

    /**
     * Records the end of channel routing. routingMethod and outputResult are stored exactly as
     * given, with no check of their content.
     */
    @JvmStatic
    fun buildRoutingEndEvent(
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
        payType: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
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
            "payType" to payType
        ))

    /**
     * Records the start of channel routing with the same keys as routing end. A consumer tells the
     * two apart only by event_id or method_id, for example event_id_channel_routing_start versus
     * event_id_channel_routing_end.
     */
    @JvmStatic
    fun buildRoutingStartEvent(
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
        payType: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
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
            "payType" to payType
        ))
}
