/*
 * Builds read-only string maps that describe analytics events in a payment flow. Each builder
 * fills a fresh HashMap in the same way: first four identifying entries (method_id, categoryId,
 * log_tag, event_id), then one entry per argument under a fixed key, and sometimes constant flag
 * entries. It returns the map wrapped by Collections.unmodifiableMap. The builders hold no shared
 * state and never call each other, so they can be called in any order. Nothing here sends the
 * maps; the caller decides what happens to the returned map.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object OutcomesTraceParams {
    /**
     * Yields 6 entries: the four identifiers plus errorType and msg, stored exactly as given,
     * empty strings included. Parameters are non-null Kotlin Strings, so a Java caller passing
     * null gets a NullPointerException before any map is built; this holds for every builder here.
     * Unlike the payment-trace builders, this one adds no report or dcs_upload flag.
     */
    @JvmStatic
    fun buildDynamicUiExceptionParams(errorType: String, msg: String): Map<String, String>{
        // A fresh map per call, so two results never share entries. It can only be reached through
        // the read-only wrapper returned at the end.
        var eventParams = HashMap<String, String>();
        // The identifiers go in first. No argument or constant key in any builder matches one of
        // these four, so later puts never overwrite them.
        eventParams.put("method_id", "dynamic_ui_exception");
        // categoryId and log_tag always hold the same value within one builder. It is 2015101 here
        // and in most builders; only the four payresult activity, button and show-tech builders
        // use 2015104.
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_dynamic_ui_exception");
        eventParams.put("errorType", errorType);
        eventParams.put("msg", msg);
        // The map is wrapped, not copied. The HashMap is local, so nothing else can change it, and
        // a caller that tries put or remove gets UnsupportedOperationException. Iteration follows
        // HashMap order, not the insertion order above.
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 14 entries: the 4 identifiers, the 8 arguments under their own names, and the report
     * and dcs_upload constants. Here method_id (event_duplicate_check_allow) and event_id
     * (event_id_duplicate_check_allow) hold different strings, so a consumer matching on one key
     * needs that key's exact value.
     */
    @JvmStatic
    fun buildDuplicateCheckAllowParams(traceId: String, bizNode: String, payReqId: String, prePayToken: String, checkLevel: String, checkTime: String, bizResult: String, bizCode: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_duplicate_check_allow");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_duplicate_check_allow");
        eventParams.put("traceId", traceId);
        eventParams.put("bizNode", bizNode);
        eventParams.put("payReqId", payReqId);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("checkLevel", checkLevel);
        eventParams.put("checkTime", checkTime);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizCode", bizCode);
        // report=DCSPR and dcs_upload=enable are added only by the duplicate-check,
        // query/transaction result, mmkv save and result-page builders. All other builders leave
        // both keys out.
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 16 entries. The keys are the allow builder's, except that checkTime is replaced by
     * rejectReason, lastShowTime and timeDiff. timeDiff arrives as a finished String, so any
     * arithmetic on the two times happens before this call.
     */
    @JvmStatic
    fun buildDuplicateCheckRejectParams(traceId: String, bizNode: String, payReqId: String, prePayToken: String, checkLevel: String, rejectReason: String, lastShowTime: String, timeDiff: String, bizResult: String, bizCode: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_duplicate_check_reject");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_duplicate_check_reject");
        eventParams.put("traceId", traceId);
        eventParams.put("bizNode", bizNode);
        eventParams.put("payReqId", payReqId);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("checkLevel", checkLevel);
        eventParams.put("rejectReason", rejectReason);
        eventParams.put("lastShowTime", lastShowTime);
        eventParams.put("timeDiff", timeDiff);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizCode", bizCode);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 11 entries under snake_case keys (pay_type, payment_type, pay_order), while the
     * parameters are camelCase. method_id and event_id both hold event_id_easypay_result_toast.
     * With seven String parameters, swapped arguments still compile and are silently filed under
     * the wrong keys.
     */
    @JvmStatic
    fun buildEasypayResultToastParams(payType: String, result: String, msg: String, paymentType: String, payOrder: String, token: String, scene: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_easypay_result_toast");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_easypay_result_toast");
        eventParams.put("pay_type", payType);
        eventParams.put("result", result);
        eventParams.put("msg", msg);
        eventParams.put("payment_type", paymentType);
        eventParams.put("pay_order", payOrder);
        eventParams.put("token", token);
        eventParams.put("scene", scene);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 11 entries. It mixes snake_case keys (notify_status, status_desc, country_code) with
     * camelCase partnerId. The key spelling, not the parameter name, is what appears in the map.
     */
    @JvmStatic
    fun buildPrePayResultOkParams(notifyStatus: String, statusDesc: String, countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_pre_pay_result_ok");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_pre_pay_result_ok");
        eventParams.put("notify_status", notifyStatus);
        eventParams.put("status_desc", statusDesc);
        eventParams.put("country_code", countryCode);
        eventParams.put("source", source);
        eventParams.put("order", order);
        eventParams.put("token", token);
        eventParams.put("partnerId", partnerId);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 18 entries. This builder and the next three share the same 11-String signature and
     * differ only in the method_id/event_id pair. Calling the wrong one of the four changes only
     * those two values. bizErrorMsg is stored on every one of them, whatever text the caller
     * passes.
     */
    @JvmStatic
    fun buildQueryResultErrorParams(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, outputResult: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_query_result_error");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_query_result_error");
        eventParams.put("token", token);
        eventParams.put("bizNode", bizNode);
        eventParams.put("traceId", traceId);
        eventParams.put("traceSource", traceSource);
        eventParams.put("bizCode", bizCode);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizErrorMsg", bizErrorMsg);
        eventParams.put("payBizScene", payBizScene);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        // dataType=1 is added only by the four query/transaction builders, on top of report and
        // dcs_upload.
        eventParams.put("dataType", "1");
        // order, prePayToken and outputResult are put after the constants, not in their
        // parameter-list position. A HashMap keeps no insertion order, so this does not change the
        // result.
        eventParams.put("order", order);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("outputResult", outputResult);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Same 18 keys as the error builder; only the two id values change to
     * event_id_query_result_start. For example, passing order="A1" yields order=A1 and dataType=1
     * alongside the other 16 entries.
     */
    @JvmStatic
    fun buildQueryResultStartParams(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, outputResult: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_query_result_start");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_query_result_start");
        eventParams.put("token", token);
        eventParams.put("bizNode", bizNode);
        eventParams.put("traceId", traceId);
        eventParams.put("traceSource", traceSource);
        eventParams.put("bizCode", bizCode);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizErrorMsg", bizErrorMsg);
        eventParams.put("payBizScene", payBizScene);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        eventParams.put("dataType", "1");
        eventParams.put("order", order);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("outputResult", outputResult);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Same 18-entry layout as the two query builders above. Both id keys hold
     * event_id_query_result_success.
     */
    @JvmStatic
    fun buildQueryResultSuccessParams(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, outputResult: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_query_result_success");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_query_result_success");
        eventParams.put("token", token);
        eventParams.put("bizNode", bizNode);
        eventParams.put("traceId", traceId);
        eventParams.put("traceSource", traceSource);
        eventParams.put("bizCode", bizCode);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizErrorMsg", bizErrorMsg);
        eventParams.put("payBizScene", payBizScene);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        eventParams.put("dataType", "1");
        eventParams.put("order", order);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("outputResult", outputResult);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Same 18-entry layout as the query builders. Both id keys hold event_id_transaction_result.
     */
    @JvmStatic
    fun buildTransactionResultParams(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, outputResult: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_transaction_result");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_transaction_result");
        eventParams.put("token", token);
        eventParams.put("bizNode", bizNode);
        eventParams.put("traceId", traceId);
        eventParams.put("traceSource", traceSource);
        eventParams.put("bizCode", bizCode);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizErrorMsg", bizErrorMsg);
        eventParams.put("payBizScene", payBizScene);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        eventParams.put("dataType", "1");
        eventParams.put("order", order);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("outputResult", outputResult);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Differs from buildTransactionResultParams only by the _start suffix on both id values. The
     * argument order is identical, so the two builders are interchangeable at a call site except
     * for the event they name.
     */
    @JvmStatic
    fun buildTransactionResultStartParams(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, outputResult: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_id_transaction_result_start");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_transaction_result_start");
        eventParams.put("token", token);
        eventParams.put("bizNode", bizNode);
        eventParams.put("traceId", traceId);
        eventParams.put("traceSource", traceSource);
        eventParams.put("bizCode", bizCode);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizErrorMsg", bizErrorMsg);
        eventParams.put("payBizScene", payBizScene);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        eventParams.put("dataType", "1");
        eventParams.put("order", order);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("outputResult", outputResult);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 16 entries: 4 identifiers, 10 arguments and the 2 constants. saveKey, saveTime and
     * failReason are recorded as text; a caller with no value must still pass a String, because
     * null is rejected at the call.
     */
    @JvmStatic
    fun buildMmkvSaveFailParams(traceId: String, bizNode: String, payReqId: String, prePayToken: String, saveKey: String, saveTime: String, failReason: String, bizResult: String, bizCode: String, bizErrorMsg: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_mmkv_save_fail");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_mmkv_save_fail");
        eventParams.put("traceId", traceId);
        eventParams.put("bizNode", bizNode);
        eventParams.put("payReqId", payReqId);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("saveKey", saveKey);
        eventParams.put("saveTime", saveTime);
        eventParams.put("failReason", failReason);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizCode", bizCode);
        eventParams.put("bizErrorMsg", bizErrorMsg);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 14 entries: the fail builder's keys without failReason and bizErrorMsg. Both mmkv
     * builders use method_id event_mmkv_save_* but event_id event_id_mmkv_save_*.
     */
    @JvmStatic
    fun buildMmkvSaveSuccessParams(traceId: String, bizNode: String, payReqId: String, prePayToken: String, saveKey: String, saveTime: String, bizResult: String, bizCode: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_mmkv_save_success");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_mmkv_save_success");
        eventParams.put("traceId", traceId);
        eventParams.put("bizNode", bizNode);
        eventParams.put("payReqId", payReqId);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("saveKey", saveKey);
        eventParams.put("saveTime", saveTime);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizCode", bizCode);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 16 entries. isRecovery and showTime are plain Strings, so any boolean or timestamp
     * must be turned into text by the caller. The map keeps exactly that text, for example
     * isRecovery="true".
     */
    @JvmStatic
    fun buildResultPageShowParams(traceId: String, bizNode: String, prePayToken: String, payOrder: String, showSource: String, isRecovery: String, showTime: String, payResult: String, bizResult: String, bizCode: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "event_result_page_show");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_result_page_show");
        eventParams.put("traceId", traceId);
        eventParams.put("bizNode", bizNode);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("payOrder", payOrder);
        eventParams.put("showSource", showSource);
        eventParams.put("isRecovery", isRecovery);
        eventParams.put("showTime", showTime);
        eventParams.put("payResult", payResult);
        eventParams.put("bizResult", bizResult);
        eventParams.put("bizCode", bizCode);
        eventParams.put("report", "DCSPR");
        eventParams.put("dcs_upload", "enable");
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 13 entries under categoryId/log_tag 2015104, with no report or dcs_upload flags. The
     * layout matches buildPayResultActivityOnPauseParams except for the last key: destroy_time
     * here, pause_time there.
     */
    @JvmStatic
    fun buildPayResultActivityOnDestroyParams(countryCode: String, source: String, order: String, token: String, partnerId: String, channelId: String, payOrder: String, resultStatus: String, destroyTime: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "payresult_activity_on_destroy");
        eventParams.put("categoryId", "2015104");
        eventParams.put("log_tag", "2015104");
        eventParams.put("event_id", "event_id_payresult_activity_on_destroy");
        eventParams.put("country_code", countryCode);
        eventParams.put("source", source);
        eventParams.put("order", order);
        eventParams.put("token", token);
        eventParams.put("partnerId", partnerId);
        eventParams.put("channel_id", channelId);
        eventParams.put("pay_order", payOrder);
        eventParams.put("result_status", resultStatus);
        eventParams.put("destroy_time", destroyTime);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 13 entries, the same as the destroy builder except that the ninth argument is stored
     * under pause_time.
     */
    @JvmStatic
    fun buildPayResultActivityOnPauseParams(countryCode: String, source: String, order: String, token: String, partnerId: String, channelId: String, payOrder: String, resultStatus: String, pauseTime: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "payresult_activity_on_pause");
        eventParams.put("categoryId", "2015104");
        eventParams.put("log_tag", "2015104");
        eventParams.put("event_id", "event_id_payresult_activity_on_pause");
        eventParams.put("country_code", countryCode);
        eventParams.put("source", source);
        eventParams.put("order", order);
        eventParams.put("token", token);
        eventParams.put("partnerId", partnerId);
        eventParams.put("channel_id", channelId);
        eventParams.put("pay_order", payOrder);
        eventParams.put("result_status", resultStatus);
        eventParams.put("pause_time", pauseTime);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 10 entries: the identifiers, action_source, and the five context keys shared with the
     * other 2015104 builders (country_code, source, order, token, partnerId).
     */
    @JvmStatic
    fun buildPayResultDoneBtnParams(actionSource: String, countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "payresult_done_btn");
        eventParams.put("categoryId", "2015104");
        eventParams.put("log_tag", "2015104");
        eventParams.put("event_id", "event_id_payresult_done_btn");
        eventParams.put("action_source", actionSource);
        eventParams.put("country_code", countryCode);
        eventParams.put("source", source);
        eventParams.put("order", order);
        eventParams.put("token", token);
        eventParams.put("partnerId", partnerId);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 10 entries. Despite the payresult_ method_id, it uses categoryId 2015101 and
     * camelCase keys. So it reports the country under countryCode, not the country_code used by
     * the 2015104 builders.
     */
    @JvmStatic
    fun buildPayResultQueryFinalFailParams(token: String, paymentCode: String, countryCode: String, prePayToken: String, payReqId: String, contractCode: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "payresult_query_final_fail");
        eventParams.put("categoryId", "2015101");
        eventParams.put("log_tag", "2015101");
        eventParams.put("event_id", "event_id_payresult_query_final_fail");
        eventParams.put("token", token);
        eventParams.put("paymentCode", paymentCode);
        eventParams.put("countryCode", countryCode);
        eventParams.put("prePayToken", prePayToken);
        eventParams.put("payReqId", payReqId);
        eventParams.put("contractCode", contractCode);
        return Collections.unmodifiableMap(eventParams);
    }

    /**
     * Yields 15 entries, the most in the 2015104 group: six keys about the payment and display
     * (trans_type through pay_type) followed by the five shared context keys. credit_num and
     * screen_type hold whatever text the caller formats.
     */
    @JvmStatic
    fun buildPayResultShowTechParams(transType: String, payResult: String, request: String, creditNum: String, screenType: String, payType: String, countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String>{
        var eventParams = HashMap<String, String>();
        eventParams.put("method_id", "payresult_show_tech");
        eventParams.put("categoryId", "2015104");
        eventParams.put("log_tag", "2015104");
        eventParams.put("event_id", "event_id_payresult_show_tech");
        eventParams.put("trans_type", transType);
        eventParams.put("pay_result", payResult);
        eventParams.put("request", request);
        eventParams.put("credit_num", creditNum);
        eventParams.put("screen_type", screenType);
        eventParams.put("pay_type", payType);
        eventParams.put("country_code", countryCode);
        eventParams.put("source", source);
        eventParams.put("order", order);
        eventParams.put("token", token);
        eventParams.put("partnerId", partnerId);
        return Collections.unmodifiableMap(eventParams);
    }

}
