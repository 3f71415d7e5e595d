/*
 * Builds the parameter maps for channel payment log events: four builders cover the start and end
 * of routing and of payment, and one covers opening a channel. Each call fills a fresh HashMap
 * with fixed method_id, categoryId, log_tag and event_id entries and copies every argument under
 * its own key. It then returns the map wrapped with Collections.unmodifiableMap. No state is
 * shared between calls, and the object needs no particular call order.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object ChannelPayLogEvents {

    /**
     * Produces 21 entries: the 4 identifying ones, the 14 arguments and 3 fixed reporting flags.
     * Here method_id and event_id hold the same string.
     */
    @JvmStatic
    fun payEndParams(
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
    ): Map<String, String> {
        // A new map is made on each call, so the values from one event never carry over into
        // another.
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_channel_pay_end"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_channel_pay_end"
        params["token"] = token
        params["bizNode"] = bizNode
        params["traceId"] = traceId
        params["traceSource"] = traceSource
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        // These three constant entries appear in every pay and routing event but not in the
        // open-channel event. Because this is a HashMap, their place in the source does not set
        // their iteration order.
        params["report"] = "DCSPR"
        params["dcs_upload"] = "enable"
        params["dataType"] = "1"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["processToken"] = processToken
        params["routingMethod"] = routingMethod
        params["outputResult"] = outputResult
        // The key is camel-case payType here, while openChannelStartParams writes its payType
        // argument under pay_type, so a consumer must read the key that matches the event.
        params["payType"] = payType
        // The read-only view wraps a map that no other code references, so the result cannot
        // change after return. Calling put or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(params)
    }

    /**
     * Has the same 14 parameters and 21 keys as payEndParams, and only the method_id and event_id
     * strings differ. Any change to the shared key set must be repeated in all four builders.
     */
    @JvmStatic
    fun payStartParams(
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
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_channel_pay_start"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_channel_pay_start"
        params["token"] = token
        params["bizNode"] = bizNode
        params["traceId"] = traceId
        params["traceSource"] = traceSource
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dcs_upload"] = "enable"
        params["dataType"] = "1"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["processToken"] = processToken
        params["routingMethod"] = routingMethod
        params["outputResult"] = outputResult
        params["payType"] = payType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Routing counterpart of payEndParams, with the same parameter list and key set. Only the two
     * identifying strings differ.
     */
    @JvmStatic
    fun routingEndParams(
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
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_channel_routing_end"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_channel_routing_end"
        params["token"] = token
        params["bizNode"] = bizNode
        params["traceId"] = traceId
        params["traceSource"] = traceSource
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dcs_upload"] = "enable"
        params["dataType"] = "1"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["processToken"] = processToken
        params["routingMethod"] = routingMethod
        params["outputResult"] = outputResult
        params["payType"] = payType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Matches routingEndParams entry for entry, except for the method_id and event_id strings.
     */
    @JvmStatic
    fun routingStartParams(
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
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_channel_routing_start"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_channel_routing_start"
        params["token"] = token
        params["bizNode"] = bizNode
        params["traceId"] = traceId
        params["traceSource"] = traceSource
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dcs_upload"] = "enable"
        params["dataType"] = "1"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["processToken"] = processToken
        params["routingMethod"] = routingMethod
        params["outputResult"] = outputResult
        params["payType"] = payType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Uses a smaller key set of 8 arguments, the 4 identifying entries and uploadNow, 13 entries
     * in all. Some keys are snake case (country_code, pay_type, result_id) and others stay camel
     * case.
     */
    @JvmStatic
    fun openChannelStartParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        payType: String,
        channelOrder: String,
        resultId: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        // method_id lacks the event_id_ prefix that event_id carries, so the two keys hold
        // different strings here, unlike in the four builders above.
        params["method_id"] = "open_channel_start"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_open_channel_start"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["pay_type"] = payType
        params["channelOrder"] = channelOrder
        params["result_id"] = resultId
        // A fixed flag set to Y. It takes the place of the report, dcs_upload and dataType entries
        // that the pay and routing events write.
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }
}
