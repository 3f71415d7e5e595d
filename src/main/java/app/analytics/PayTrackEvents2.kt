/*
 * Builds read-only string maps that describe payment tracking events, with one builder per event
 * id and no fields or shared state in the object. Each call fills a new HashMap with fixed keys
 * (method_id, categoryId, log_tag, event_id) and then the caller's values, and returns it wrapped
 * by Collections.unmodifiableMap. Calls can happen in any order, and each one returns a map that
 * no other call touches. The unionpay builders use snake_case keys and mostly a view or click
 * type. The four channel routing and pay builders share one fourteen-argument key set plus three
 * fixed reporting entries.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object PayTrackEvents2 {

    // ── event_id_unionpay_poll_loading ─────────────────────────────────────────
    @JvmStatic
    fun buildUnionpayPollLoading(
        reqScene: String,   // req_scene
        token: String,      // token
    ): Map<String, String> {
        // All parameters are non-null String, so a Java caller passing null fails the Kotlin
        // parameter check before any map is built. Because the map is a HashMap, iterating the
        // result does not follow the order of the assignments below.
        val params = HashMap<String, String>()
        params["method_id"]   = "unionpay_poll_loading"
        // categoryId and log_tag get the same literal, and every one of the twelve builders
        // repeats this pair, so changing the value means editing each builder.
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        // Here event_id is method_id with an event_id_ prefix, whereas the open channel, easypay
        // and channel builders use the prefixed string for both keys.
        params["event_id"]    = "event_id_unionpay_poll_loading"
        params["type"]        = "view"
        // Caller values use keys that differ from the fixed ones, so no argument can replace
        // method_id, categoryId, log_tag, event_id or type.
        params["req_scene"]   = reqScene
        params["token"]       = token
        // The wrapper rejects put and remove with UnsupportedOperationException. A caller that
        // needs extra keys must copy the result into its own map first.
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_unionpay_poll_result ─────────────────────────────────────────
    @JvmStatic
    fun buildUnionpayPollResult(
        result: String,     // result
        reqScene: String,   // req_scene
        totalTime: String,  // total_time
        token: String,      // token
    ): Map<String, String> {
        // The map has nine entries, the five fixed ones plus the four arguments.
        val params = HashMap<String, String>()
        params["method_id"]   = "unionpay_poll_result"
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        params["event_id"]    = "event_id_unionpay_poll_result"
        params["type"]        = "view"
        params["result"]      = result
        params["req_scene"]   = reqScene
        // totalTime is stored exactly as passed, with no parsing or unit conversion, so the caller
        // decides its format.
        params["total_time"]  = totalTime
        params["token"]       = token
        return Collections.unmodifiableMap(params)
    }


    // ── event_id_unionpay_confirm_dialog ──────────────────────────────────────
    /**
     * Param template: method_id=unionpay_confirm_dialog, categoryId=2015101,
     *   log_tag=2015101, event_id=event_id_unionpay_confirm_dialog,
     *   type=view, pay_type={payType}, token={token}
     */
    @JvmStatic
    fun buildUnionpayConfirmDialog(
        payType: String,  // pay_type
        token: String,    // token
    ): Map<String, String> {
        // The map has seven entries and the same pay_type and token keys as the button click
        // builder below.
        val params = HashMap<String, String>()
        params["method_id"]   = "unionpay_confirm_dialog"
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        params["event_id"]    = "event_id_unionpay_confirm_dialog"
        // type is view here and click in buildUnionpayConfirmDialogBtn. That value is the only
        // fixed entry besides the ids that separates the dialog being shown from a button on it
        // being pressed.
        params["type"]        = "view"
        params["pay_type"]    = payType
        params["token"]       = token
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_unionpay_confirm_dialog_btn ──────────────────────────────────
    /**
     * Param template: method_id=unionpay_confirm_dialog_btn, categoryId=2015101,
     *   log_tag=2015101, event_id=event_id_unionpay_confirm_dialog_btn,
     *   type=click, pay_type={payType}, btn_id={btnId}, token={token}
     */
    @JvmStatic
    fun buildUnionpayConfirmDialogBtn(
        payType: String,  // pay_type
        btnId: String,    // btn_id
        token: String,    // token
    ): Map<String, String> {
        val params = HashMap<String, String>()
        // The map has eight entries, with btn_id as the one key not present in the dialog view
        // event.
        params["method_id"]   = "unionpay_confirm_dialog_btn"
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        params["event_id"]    = "event_id_unionpay_confirm_dialog_btn"
        // This builder and buildUnionpayConfirmDialogBtn's view sibling are the only pair that
        // differ in type.
        params["type"]        = "click"
        params["pay_type"]    = payType
        params["btn_id"]      = btnId
        params["token"]       = token
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_unionpay_app_callback_result ─────────────────────────────────
    /**
     * Param template: method_id=unionpay_app_callback_result, categoryId=2015101,
     *   log_tag=2015101, event_id=event_id_unionpay_app_callback_result,
     *   pay_type={payType}, token={token},
     *   result={result}, msg={msg}
     */
    @JvmStatic
    fun buildUnionpayAppCallbackResult(
        payType: String,  // pay_type
        token: String,    // token
        result: String,   // result
        msg: String,      // msg
    ): Map<String, String> {
        // Unlike the other unionpay builders, this one writes no type key, so the map holds eight
        // entries: four fixed ids and four arguments.
        val params = HashMap<String, String>()
        params["method_id"]   = "unionpay_app_callback_result"
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        params["event_id"]    = "event_id_unionpay_app_callback_result"
        params["pay_type"]    = payType
        params["token"]       = token
        // result and msg take the caller's strings unchanged, so any status code or message text
        // the caller passes ends up in the event.
        params["result"]      = result
        params["msg"]         = msg
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_open_channel_success ─────────────────────────────────────────
    @JvmStatic
    fun buildOpenChannelSuccess(
        token: String,
        payType: String,
        payOrder: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        // From here on, method_id and event_id carry the same prefixed string.
        params["method_id"]   = "event_id_open_channel_success"
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        params["event_id"]    = "event_id_open_channel_success"
        params["token"]       = token
        // payType and payOrder are camelCase here, while buildEasypayResultToast uses pay_type and
        // pay_order. A consumer reading one spelling will not find the other.
        params["payType"]     = payType
        params["payOrder"]    = payOrder
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_open_channel_failure ─────────────────────────────────────────
    @JvmStatic
    fun buildOpenChannelFailure(
        token: String,
        payType: String,
        resultId: String,
        payOrder: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        // The map has eight entries: the success keys plus result_id.
        params["method_id"]   = "event_id_open_channel_failure"
        params["categoryId"]  = "2015101"
        params["log_tag"]     = "2015101"
        params["event_id"]    = "event_id_open_channel_failure"
        params["token"]       = token
        params["payType"]     = payType
        // result_id is snake_case even though the keys around it in this builder are camelCase.
        params["result_id"]    = resultId
        params["payOrder"]     = payOrder
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_easypay_result_toast ─────────────────────────────────────────
    @JvmStatic
    fun buildEasypayResultToast(
        payType: String,
        result: String,
        msg: String,
        paymentType: String,
        payOrder: String,
        token: String,
        scene: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        // The map has eleven entries, and pay_type and payment_type are separate keys holding
        // separate arguments.
        params["method_id"]    = "event_id_easypay_result_toast"
        params["categoryId"]   = "2015101"
        params["log_tag"]      = "2015101"
        params["event_id"]     = "event_id_easypay_result_toast"
        params["pay_type"]     = payType
        params["result"]       = result
        params["msg"]          = msg
        params["payment_type"] = paymentType
        params["pay_order"]    = payOrder
        params["token"]        = token
        // scene is a plain key here, while the unionpay poll builders store a similar argument
        // under req_scene.
        params["scene"]        = scene
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_channel_routing_start ────────────────────────────────────────
    @JvmStatic
    fun buildChannelRoutingStart(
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
        // The map has twenty-one entries: four fixed ids, fourteen arguments and three fixed
        // reporting values. The other three channel builders differ only in method_id and
        // event_id, so adding or renaming a key means the same edit in all four.
        val params = HashMap<String, String>()
        params["method_id"]       = "event_id_channel_routing_start"
        params["categoryId"]      = "2015101"
        params["log_tag"]         = "2015101"
        params["event_id"]        = "event_id_channel_routing_start"
        params["token"]           = token
        params["bizNode"]         = bizNode
        params["traceId"]         = traceId
        params["traceSource"]     = traceSource
        params["bizCode"]         = bizCode
        params["bizResult"]       = bizResult
        params["bizErrorMsg"]     = bizErrorMsg
        params["payBizScene"]     = payBizScene
        // report, dcs_upload and dataType are written only by the four channel builders. Every map
        // they return carries DCSPR, enable and 1 whatever the arguments are.
        params["report"]          = "DCSPR"
        params["dcs_upload"]      = "enable"
        params["dataType"]        = "1"
        // The order number goes under order here, not payOrder or pay_order as in the open channel
        // and easypay builders.
        params["order"]           = order
        params["prePayToken"]     = prePayToken
        params["processToken"]    = processToken
        params["routingMethod"]   = routingMethod
        params["outputResult"]    = outputResult
        params["payType"]         = payType
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_channel_routing_end ──────────────────────────────────────────
    @JvmStatic
    fun buildChannelRoutingEnd(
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
        // Same key set and fixed values as buildChannelRoutingStart, so only the two id strings
        // tell the start and end routing events apart.
        params["method_id"]       = "event_id_channel_routing_end"
        params["categoryId"]      = "2015101"
        params["log_tag"]         = "2015101"
        params["event_id"]        = "event_id_channel_routing_end"
        params["token"]           = token
        params["bizNode"]         = bizNode
        params["traceId"]         = traceId
        params["traceSource"]     = traceSource
        params["bizCode"]         = bizCode
        params["bizResult"]       = bizResult
        params["bizErrorMsg"]     = bizErrorMsg
        params["payBizScene"]     = payBizScene
        params["report"]          = "DCSPR"
        params["dcs_upload"]      = "enable"
        params["dataType"]        = "1"
        params["order"]           = order
        params["prePayToken"]     = prePayToken
        params["processToken"]    = processToken
        params["routingMethod"]   = routingMethod
        params["outputResult"]    = outputResult
        params["payType"]         = payType
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_channel_pay_start ────────────────────────────────────────────
    @JvmStatic
    fun buildChannelPayStart(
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
        // The pay start event reuses the routing key set. routingMethod and outputResult are still
        // written from the arguments even though this event's ids name the pay step.
        params["method_id"]       = "event_id_channel_pay_start"
        params["categoryId"]      = "2015101"
        params["log_tag"]         = "2015101"
        params["event_id"]        = "event_id_channel_pay_start"
        params["token"]           = token
        params["bizNode"]         = bizNode
        params["traceId"]         = traceId
        params["traceSource"]     = traceSource
        params["bizCode"]         = bizCode
        params["bizResult"]       = bizResult
        params["bizErrorMsg"]     = bizErrorMsg
        params["payBizScene"]     = payBizScene
        params["report"]          = "DCSPR"
        params["dcs_upload"]      = "enable"
        params["dataType"]        = "1"
        params["order"]           = order
        params["prePayToken"]     = prePayToken
        params["processToken"]    = processToken
        params["routingMethod"]   = routingMethod
        params["outputResult"]    = outputResult
        params["payType"]         = payType
        return Collections.unmodifiableMap(params)
    }

    // ── event_id_channel_pay_end ──────────────────────────────────────────────
    @JvmStatic
    fun buildChannelPayEnd(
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
        // This is the last of the four channel builders and has the same twenty-one entries, so
        // keep it in step with buildChannelPayStart when editing either one.
        params["method_id"]       = "event_id_channel_pay_end"
        params["categoryId"]      = "2015101"
        params["log_tag"]         = "2015101"
        params["event_id"]        = "event_id_channel_pay_end"
        params["token"]           = token
        params["bizNode"]         = bizNode
        params["traceId"]         = traceId
        params["traceSource"]     = traceSource
        params["bizCode"]         = bizCode
        params["bizResult"]       = bizResult
        params["bizErrorMsg"]     = bizErrorMsg
        params["payBizScene"]     = payBizScene
        params["report"]          = "DCSPR"
        params["dcs_upload"]      = "enable"
        params["dataType"]        = "1"
        params["order"]           = order
        params["prePayToken"]     = prePayToken
        params["processToken"]    = processToken
        params["routingMethod"]   = routingMethod
        params["outputResult"]    = outputResult
        // payType is the last argument assigned. Because HashMap does not keep insertion order,
        // that position has no effect on how the entries are iterated.
        params["payType"]         = payType
        return Collections.unmodifiableMap(params)
    }
}
