/*
 * Builds flat string-to-string maps that describe payment tracking events, with one factory method
 * per event. Each method fills a fresh HashMap with four header keys (method_id, categoryId,
 * log_tag, event_id), copies its arguments under fixed keys, and returns a read-only view of that
 * map. The object holds no state, so calls can come in any order and each result is independent of
 * the others. The four channel methods share one fourteen-argument shape and also add the
 * constants report, dcs_upload and dataType. The easypay and unionpay methods use snake_case keys,
 * and some of them add a constant type of view or click.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object PayTrackEvents {
    /**
     * Builds a 21-entry map: 4 header keys, 14 arguments stored under their camelCase parameter
     * names, and 3 fixed constants. Parameters are non-null Kotlin Strings, so a null passed from
     * Java fails on entry, while empty strings are stored unchanged.
     */
    @JvmStatic
    fun channelPayEnd(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        // A new map is built on every call, so results from separate calls never share storage.
        val m = HashMap<String, String>()
        // Here method_id and event_id hold the same string, and categoryId equals log_tag.
        m["method_id"] = "event_id_channel_pay_end"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_channel_pay_end"
        m["token"] = token; m["bizNode"] = bizNode; m["traceId"] = traceId; m["traceSource"] = traceSource
        m["bizCode"] = bizCode; m["bizResult"] = bizResult; m["bizErrorMsg"] = bizErrorMsg; m["payBizScene"] = payBizScene
        // These three constants are identical in all four channel methods, so only method_id and
        // event_id tell those events apart.
        m["report"] = "DCSPR"; m["dcs_upload"] = "enable"; m["dataType"] = "1"
        m["order"] = order; m["prePayToken"] = prePayToken; m["processToken"] = processToken
        m["routingMethod"] = routingMethod; m["outputResult"] = outputResult; m["payType"] = payType
        // Returns a read-only view over m, so a caller's put or remove throws
        // UnsupportedOperationException. Because m never escapes this method, the contents stay
        // fixed.
        return Collections.unmodifiableMap(m)
    }
    /**
     * Same keys and argument order as channelPayEnd, and only the event name differs. The four
     * channel key sets stay identical only if all four methods are edited together.
     */
    @JvmStatic
    fun channelPayStart(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_channel_pay_start"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_channel_pay_start"
        m["token"] = token; m["bizNode"] = bizNode; m["traceId"] = traceId; m["traceSource"] = traceSource
        m["bizCode"] = bizCode; m["bizResult"] = bizResult; m["bizErrorMsg"] = bizErrorMsg; m["payBizScene"] = payBizScene
        m["report"] = "DCSPR"; m["dcs_upload"] = "enable"; m["dataType"] = "1"
        m["order"] = order; m["prePayToken"] = prePayToken; m["processToken"] = processToken
        m["routingMethod"] = routingMethod; m["outputResult"] = outputResult; m["payType"] = payType
        return Collections.unmodifiableMap(m)
    }
    /**
     * Same 21-entry layout as the other channel methods, with only the routing-end event name in
     * method_id and event_id.
     */
    @JvmStatic
    fun channelRoutingEnd(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_channel_routing_end"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_channel_routing_end"
        m["token"] = token; m["bizNode"] = bizNode; m["traceId"] = traceId; m["traceSource"] = traceSource
        m["bizCode"] = bizCode; m["bizResult"] = bizResult; m["bizErrorMsg"] = bizErrorMsg; m["payBizScene"] = payBizScene
        m["report"] = "DCSPR"; m["dcs_upload"] = "enable"; m["dataType"] = "1"
        m["order"] = order; m["prePayToken"] = prePayToken; m["processToken"] = processToken
        m["routingMethod"] = routingMethod; m["outputResult"] = outputResult; m["payType"] = payType
        return Collections.unmodifiableMap(m)
    }
    /**
     * Same 21-entry layout again, with only the routing-start event name in the two header
     * strings.
     */
    @JvmStatic
    fun channelRoutingStart(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, processToken: String, routingMethod: String, outputResult: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_channel_routing_start"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_channel_routing_start"
        m["token"] = token; m["bizNode"] = bizNode; m["traceId"] = traceId; m["traceSource"] = traceSource
        m["bizCode"] = bizCode; m["bizResult"] = bizResult; m["bizErrorMsg"] = bizErrorMsg; m["payBizScene"] = payBizScene
        m["report"] = "DCSPR"; m["dcs_upload"] = "enable"; m["dataType"] = "1"
        m["order"] = order; m["prePayToken"] = prePayToken; m["processToken"] = processToken
        m["routingMethod"] = routingMethod; m["outputResult"] = outputResult; m["payType"] = payType
        return Collections.unmodifiableMap(m)
    }
    /**
     * Builds 11 entries by storing the seven arguments under snake_case keys, e.g. paymentType
     * goes under payment_type and payOrder under pay_order. No report, dcs_upload, dataType or
     * type key is added.
     */
    @JvmStatic
    fun easypayResultToast(payType: String, result: String, msg: String, paymentType: String, payOrder: String, token: String, scene: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_easypay_result_toast"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_easypay_result_toast"
        m["pay_type"] = payType; m["result"] = result; m["msg"] = msg; m["payment_type"] = paymentType
        m["pay_order"] = payOrder; m["token"] = token; m["scene"] = scene
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun unionpayAppCallbackResult(payType: String, token: String, result: String, msg: String): Map<String, String> {
        val m = HashMap<String, String>()
        // Unlike the channel methods, method_id here lacks the event_id_ prefix that event_id
        // carries (unionpay_app_callback_result versus event_id_unionpay_app_callback_result).
        // Code that reads one field therefore sees a different string from code that reads the
        // other.
        m["method_id"] = "unionpay_app_callback_result"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_app_callback_result"
        m["pay_type"] = payType; m["token"] = token; m["result"] = result; m["msg"] = msg
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun unionpayAppInstallResult(payType: String, token: String, result: String, msg: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "unionpay_app_install_result"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_app_install_result"
        m["pay_type"] = payType; m["token"] = token; m["result"] = result; m["msg"] = msg
        return Collections.unmodifiableMap(m)
    }
    /**
     * This is the smallest map in the file: 4 header entries plus pay_type and token, 6 in all.
     */
    @JvmStatic
    fun unionpayAppNotInstall(payType: String, token: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "unionpay_app_not_install"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_app_not_install"
        m["pay_type"] = payType; m["token"] = token
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun unionpayConfirmDialog(payType: String, token: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "unionpay_confirm_dialog"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_confirm_dialog"
        // The constant type marks this event as view, while unionpayConfirmDialogBtn marks its
        // event as click.
        m["type"] = "view"; m["pay_type"] = payType; m["token"] = token
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun unionpayConfirmDialogBtn(payType: String, btnId: String, token: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "unionpay_confirm_dialog_btn"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_confirm_dialog_btn"
        m["type"] = "click"; m["pay_type"] = payType; m["btn_id"] = btnId; m["token"] = token
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun unionpayPollLoading(reqScene: String, token: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "unionpay_poll_loading"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_poll_loading"
        // reqScene goes under req_scene, and the same key is used by unionpayPollResult.
        m["type"] = "view"; m["req_scene"] = reqScene; m["token"] = token
        return Collections.unmodifiableMap(m)
    }
    /**
     * totalTime arrives as a String and is stored unparsed, so its unit and format are whatever
     * the caller passes.
     */
    @JvmStatic
    fun unionpayPollResult(result: String, reqScene: String, totalTime: String, token: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "unionpay_poll_result"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_unionpay_poll_result"
        m["type"] = "view"; m["result"] = result; m["req_scene"] = reqScene; m["total_time"] = totalTime; m["token"] = token
        return Collections.unmodifiableMap(m)
    }
}
