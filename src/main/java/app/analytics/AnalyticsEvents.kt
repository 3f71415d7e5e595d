/*
 * Builds flat string maps for payment analytics events, one builder per event, each returning a
 * read-only map keyed by fixed field names. Every builder fills a fresh HashMap with constant tags
 * (method_id, event_id, categoryId, log_tag) and then the caller's values. It wraps the map with
 * Collections.unmodifiableMap before returning, so nothing is shared between calls and no call
 * order matters. The four channel builders take the same fourteen parameters and write the same
 * twenty-one keys, differing only in the method_id and event_id text.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

/**
 * 支付埋点事件工厂
 */
internal object AnalyticsEvents {

    @JvmStatic
    fun channelPayStart(
        token: String, bizNode: String, traceId: String,
        traceSource: String, bizCode: String, bizResult: String,
        bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String,
        outputResult: String, payType: String,
    ): Map<String, String> {
        // A new map per call means the returned view never aliases another event's data; HashMap
        // keeps no key order, so consumers must look fields up by name rather than by position.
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
        // These three constants are written only by the four channel builders; easyPayResultToast
        // and openChannelStart omit them.
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        map["dataType"] = "1"
        map["order"] = order
        map["prePayToken"] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        // Writing to the result through put or remove throws UnsupportedOperationException, and
        // since the backing HashMap goes out of scope here, the contents cannot change afterwards.
        return Collections.unmodifiableMap(map)
    }

    /**
     * Identical to channelPayStart except that method_id and event_id end in _pay_end; a change to
     * the shared keys has to be repeated in all four channel builders to keep their maps aligned.
     */
    @JvmStatic
    fun channelPayEnd(
        token: String, bizNode: String, traceId: String,
        traceSource: String, bizCode: String, bizResult: String,
        bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String,
        outputResult: String, payType: String,
    ): Map<String, String> {
        val map = HashMap<String, String>()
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
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        map["dataType"] = "1"
        map["order"] = order
        map["prePayToken"] = prePayToken
        map["processToken"] = processToken
        map["routingMethod"] = routingMethod
        map["outputResult"] = outputResult
        map["payType"] = payType
        return Collections.unmodifiableMap(map)
    }

    /**
     * Same key set as the pay builders, tagged as the routing start event; routingMethod is stored
     * like every other argument, as given.
     */
    @JvmStatic
    fun channelRoutingStart(
        token: String, bizNode: String, traceId: String,
        traceSource: String, bizCode: String, bizResult: String,
        bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String,
        outputResult: String, payType: String,
    ): Map<String, String> {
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
        return Collections.unmodifiableMap(map)
    }

    /**
     * Routing end counterpart of channelRoutingStart, with the same fourteen inputs and twenty-one
     * keys.
     */
    @JvmStatic
    fun channelRoutingEnd(
        token: String, bizNode: String, traceId: String,
        traceSource: String, bizCode: String, bizResult: String,
        bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, processToken: String, routingMethod: String,
        outputResult: String, payType: String,
    ): Map<String, String> {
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
        return Collections.unmodifiableMap(map)
    }

    /**
     * Uses snake_case keys (pay_type, payment_type, pay_order) where the channel builders use
     * camelCase, so readers must use the exact spelling for each event; the result holds eleven
     * entries.
     */
    @JvmStatic
    fun easyPayResultToast(
        payType: String, result: String,
        msg: String, paymentType: String,
        payOrder: String, token: String, scene: String,
    ): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_easypay_result_toast"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_easypay_result_toast"
        map["pay_type"] = payType
        map["result"] = result
        map["msg"] = msg
        map["payment_type"] = paymentType
        map["pay_order"] = payOrder
        map["token"] = token
        map["scene"] = scene
        return Collections.unmodifiableMap(map)
    }

    /**
     * Here method_id is open_channel_start while event_id is event_id_open_channel_start, so the
     * two tags differ. uploadNow is fixed to "Y" and appears in no other builder of this object.
     */
    @JvmStatic
    fun openChannelStart(
        countryCode: String, source: String,
        order: String, token: String,
        partnerId: String, payType: String,
        channelOrder: String, resultId: String,
    ): Map<String, String> {
        val map = HashMap<String, String>()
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
        map["uploadNow"] = "Y"
        return Collections.unmodifiableMap(map)
    }
}
