/*
 * Turns call-site values for splash, payment-flow and startup tracking steps into read-only
 * String-to-String maps, with one builder per event kind. Every builder follows the same path: it
 * makes a fresh HashMap, writes method_id and event_id (mostly from the private constants), writes
 * one literal under both categoryId and log_tag, copies its arguments under fixed key names, adds
 * any fixed flags, and returns the map wrapped by Collections.unmodifiableMap. The splash-pay step
 * builders share a core of trace fields plus fixed report and dataType entries, while the other
 * builders carry smaller, event-specific key sets. No state is kept between calls, so the builders
 * can be called in any order, and each call yields its own map.
 */
package app.analytics

import java.util.Collections

/**
 * Builds the immutable parameter maps that are reported for tracking events.
 */
object SplashTraceEvents {
    /**
     * Event identifiers written under method_id and/or event_id. Being private const values, they
     * are visible only inside this object, so changing one alters only the string that consumers
     * receive and never a caller's code.
     */
    private const val EVENT_ID_SPLASH_INIT_APPLICATION = "event_id_init_application"
    private const val EVENT_ID_PRELOAD_COST = "event_id_preload_cost"
    private const val EVENT_ID_CTA_PASS = "event_id_cta_pass"
    private const val EVENT_ID_INIT_CASHIER = "event_id_init_cashier"
    private const val EVENT_ID_GET_PROCESS_TOKEN_RES = "event_id_get_process_token_res"
    private const val EVENT_ID_GET_PROCESS_TOKEN_REQ = "event_id_get_process_token_req"

    /**
     * Used only as event_id; buildTradeCenterParamEvent writes its method_id as a separate literal
     * that lacks the event_id_ prefix.
     */
    private const val EVENT_ID_TRADE_CENTER_PARAM = "event_id_trade_center_param"

    private const val EVENT_ID_APP_START_TIME = "event_id_app_start_time"
    /**
     * Feeds buildActivityOnCreateEvent and is kept apart from EVENT_ID_SPLASH_ACTIVITY_ON_CREATE,
     * which feeds buildSplashActivityOnCreateEvent with a much larger key set.
     */
    private const val EVENT_ID_ACTIVITY_ON_CREATE = "event_id_activity_onCreate"

    /**
     * Used only as event_id in buildCloudConfigInitErrorEvent; the method_id of that map is a
     * separate literal, so editing this constant does not change it.
     */
    private const val EVENT_ID_CLOUD_CONFIG_INIT_ERROR = "event_id_cloud_torranor_init_error"

    /**
     * Unlike most constants here, this value has no event_id_ prefix, and it is used only for
     * method_id; the exposure map's event_id is a separate literal.
     */
    private const val EVENT_ID_TRADE_CENTER_CTA_EXPOSURE = "trade_center_cta_exposure"

    private const val EVENT_ID_PAY_APP_TRACE = "event_id_pay_app_trace"
    /**
     * Each splash-pay step has one constant for its start and one for its end, so the two maps a
     * step produces differ in method_id and event_id. They share the rest of the key set, apart
     * from outputResult as noted on each builder.
     */
    private const val EVENT_ID_SPLASH_PAY_DOUBLE_CHECK_END = "event_id_splash_pay_double_check_end"
    private const val EVENT_ID_SPLASH_PAY_DOUBLE_CHECK_START = "event_id_splash_pay_double_check_start"
    private const val EVENT_ID_SPLASH_PAY_ENTER_TRADE_CENTER_END = "event_id_splash_pay_enter_trade_center_end"
    private const val EVENT_ID_SPLASH_PAY_ENTER_TRADE_CENTER_START = "event_id_splash_pay_enter_trade_center_start"
    private const val EVENT_ID_SPLASH_PAY_GET_BIZCONFIG_END = "event_id_splash_pay_get_bizconfig_end"
    private const val EVENT_ID_SPLASH_PAY_GET_BIZCONFIG_START = "event_id_splash_pay_get_bizconfig_start"

    private const val EVENT_ID_SPLASH_PAY_UPGRADE_CHECK_END = "event_id_splash_pay_upgrade_check_end"
    private const val EVENT_ID_SPLASH_PAY_UPGRADE_CHECK_START = "event_id_splash_pay_upgrade_check_start"
    private const val EVENT_ID_SPLASH_PAY_GET_PREPAYTOKEN_END = "event_id_splash_pay_get_prepaytoken_end"
    private const val EVENT_ID_SPLASH_PAY_GET_PREPAYTOKEN_START = "event_id_splash_pay_get_prepaytoken_start"
    private const val EVENT_ID_SPLASH_PAY_PARAMS_PARSE_END = "event_id_splash_pay_params_parse_end"
    private const val EVENT_ID_SPLASH_PAY_PARAMS_PARSE_START = "event_id_splash_pay_params_parse_start"
    private const val EVENT_ID_SPLASH_PAY_SHOW_CTA_DIALOG = "event_id_splash_pay_show_cta_dialog"
    private const val EVENT_ID_SPLASH_PAY_SHOW_CTA_DIALOG_RESULT = "event_id_splash_pay_show_cta_dialog_result"
    private const val EVENT_ID_SPLASH_ACTIVITY_ON_CREATE = "event_id_splash_activity_onCreate"
    private const val EVENT_ID_SPLASH_PAY_GET_LOCAL_TOKEN_END = "event_id_splash_pay_get_local_token_end"
    private const val EVENT_ID_SPLASH_PAY_GET_LOCAL_TOKEN_START = "event_id_splash_pay_get_local_token_start"
    /**
     * Used for both method_id and event_id in buildOpenIdUniqueVerifyEvent and nowhere else.
     */
    private const val EVENT_ID_OEPNID_UNIQUE_VERIFY = "event_id_oepnid_unique_verify"


    /**
     * Value written under dcs_upload. Only some builders add that key, so a map either holds
     * dcs_upload=enable or has no such key, never another value.
     */
    private const val ENABLE = "enable"

    @JvmStatic
    fun buildSplashPayGetLocalTokenStartEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, tradeTraceContext: String, countryCode: String ) : Map<String, String> {
        // A fresh map per call keeps the builders free of shared state. HashMap does not keep
        // insertion order, so reordering the puts below changes nothing, and a consumer iterating
        // the result sees hash order, not this order.
        val eventInfo : MutableMap<String, String> = HashMap()
        // method_id and event_id carry the same constant here; changing one without the other
        // makes the two keys disagree for this event.
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_GET_LOCAL_TOKEN_START
        // Every builder in this object puts one literal under both categoryId and log_tag, so the
        // two should be edited together.
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_GET_LOCAL_TOKEN_START
        // Arguments are stored exactly as given, so an empty string becomes an empty value rather
        // than a missing key. The key names in this builder are all distinct; reusing one would
        // silently keep only the later value.
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        // report and dataType are fixed literals, not arguments, and recur unchanged in each
        // splash-pay step builder, so callers cannot vary them.
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["tradeTraceContext"] = tradeTraceContext
        // country_code is snake_case while most keys here are camelCase; renaming it changes the
        // key that consumers look up.
        eventInfo["country_code"] = countryCode

        // The wrapper throws UnsupportedOperationException on any put or remove. Since eventInfo
        // is local and is not handed out unwrapped, the returned map cannot be changed after this
        // point.
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has the same 18 keys and the same parameter order as the start builder above, differing only
     * in the END constant. The two maps of this step can therefore be built from one argument
     * list.
     */
    @JvmStatic
    fun buildSplashPayGetLocalTokenEndEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, tradeTraceContext: String, countryCode: String ) : Map<String, String> {
        // Each end builder allocates its own map too; nothing built for the matching start event
        // is reused.
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_GET_LOCAL_TOKEN_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_GET_LOCAL_TOKEN_END
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Takes countryCode before tradeTraceContext, the reverse of the local-token builders. Both
     * are Strings, so swapped positional arguments compile and land under the wrong keys; named
     * arguments avoid that. Adding dcs_upload gives 19 entries.
     */
    @JvmStatic
    fun buildSplashPayDoubleCheckStartEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, countryCode: String, tradeTraceContext: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_DOUBLE_CHECK_START
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_DOUBLE_CHECK_START
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        // dcs_upload=enable is added here but not by the local-token, enter-trade-center,
        // bizconfig, prepay-token or upgrade-check builders, so a consumer checking for that key
        // finds it on these maps only.
        eventInfo["dcs_upload"] = ENABLE

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Mirrors the double-check start builder with the END constant. The signature and the 19-entry
     * key set match, so the pair can be built from the same arguments.
     */
    @JvmStatic
    fun buildSplashPayDoubleCheckEndEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, countryCode: String, tradeTraceContext: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_DOUBLE_CHECK_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_DOUBLE_CHECK_END
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["dcs_upload"] = ENABLE


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Adds outputResult to the shared step fields, for 19 entries and no dcs_upload. The
     * enter-trade-center end builder has no outputResult parameter, so only the start map of this
     * step carries that key.
     */
    @JvmStatic
    fun buildSplashPayEnterTradeCenterStartEvent(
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
        outputResult: String,
        countryCode: String,
        tradeTraceContext: String
    ): Map<String, String> {
        // Here report and dataType are written after the caller's fields instead of in the middle;
        // with a HashMap that order has no effect on the result.
        val eventInfo: MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_ENTER_TRADE_CENTER_START
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_ENTER_TRADE_CENTER_START
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["outputResult"] = outputResult
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has 18 entries: the start set minus outputResult. countryCode precedes tradeTraceContext
     * here, the reverse of the bizconfig and prepay-token builders, so argument lists cannot be
     * moved between them unchanged.
     */
    @JvmStatic
    fun buildSplashPayEnterTradeCenterEndEvent(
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
        countryCode: String,
        tradeTraceContext: String
    ): Map<String, String> {
        val eventInfo: MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_ENTER_TRADE_CENTER_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_ENTER_TRADE_CENTER_END
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Takes outputResult like the enter-trade-center start builder, but places tradeTraceContext
     * before countryCode. The map has 19 entries and no dcs_upload key.
     */
    @JvmStatic
    fun buildSplashPayGetBizconfigStartEvent(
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
        outputResult: String,
        tradeTraceContext: String,
        countryCode: String
    ): Map<String, String> {
        val eventInfo: MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_GET_BIZCONFIG_START
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_GET_BIZCONFIG_START
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        // outputResult appears only on the start map for this step; the bizconfig end builder has
        // no matching parameter.
        eventInfo["outputResult"] = outputResult
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has 18 entries, matching the local-token builders key for key except for the id constants.
     * Its parameter order is also the same as theirs.
     */
    @JvmStatic
    fun buildSplashPayGetBizconfigEndEvent(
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
        tradeTraceContext: String,
        countryCode: String
    ): Map<String, String> {
        val eventInfo: MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_GET_BIZCONFIG_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_GET_BIZCONFIG_END
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has the same signature and key set as the bizconfig end builder, only with different ids: 18
     * entries and no dcs_upload.
     */
    @JvmStatic
    fun buildSplashPayGetPrepayTokenStartEvent(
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
        tradeTraceContext: String,
        countryCode: String
    ): Map<String, String> {
        val eventInfo: MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_GET_PREPAYTOKEN_START
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        // The ids are grouped apart from the caller fields below, but this grouping carries no
        // meaning in the resulting map.
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_GET_PREPAYTOKEN_START

        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * The end counterpart of the prepay-token start builder. It takes identical arguments and
     * differs only in the END constant under both id keys.
     */
    @JvmStatic
    fun buildSplashPayGetPrepayTokenEndEvent(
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
        tradeTraceContext: String,
        countryCode: String
    ): Map<String, String> {
        val eventInfo: MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_GET_PREPAYTOKEN_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_GET_PREPAYTOKEN_END

        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * This is the only start/end step builder without a tradeTraceContext parameter. Its map holds
     * 4 id entries, 8 step fields, report, dataType, order, prePayToken, country_code and
     * dcs_upload, 18 entries.
     */
    @JvmStatic
    fun buildSplashPayParamsParseStartEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, countryCode: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_PARAMS_PARSE_START
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_PARAMS_PARSE_START
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Appends tradeTraceContext after countryCode, so a call copied from the start builder must
     * gain one trailing argument. The end map has 19 entries.
     */
    @JvmStatic
    fun buildSplashPayParamsParseEndEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, countryCode: String, tradeTraceContext: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_PARAMS_PARSE_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_PARAMS_PARSE_END
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["dcs_upload"] = ENABLE

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Builds the map under the show-CTA-dialog id. Its signature and key set match the
     * dialog-result builder below, and both include dcs_upload for 19 entries, so the two maps
     * differ only in their ids.
     */
    @JvmStatic
    fun buildSplashPayShowCtaDialogEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, countryCode: String, tradeTraceContext: String ) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_SHOW_CTA_DIALOG
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_SHOW_CTA_DIALOG
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["dcs_upload"] = ENABLE


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * bizResult and bizErrorMsg are copied from the caller; this builder derives and checks
     * nothing itself.
     */
    @JvmStatic
    fun buildSplashPayShowCtaDialogResultEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String, countryCode: String, tradeTraceContext: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_SHOW_CTA_DIALOG_RESULT
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_SHOW_CTA_DIALOG_RESULT
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["dcs_upload"] = ENABLE

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Both upgrade-check builders take outputResult, whereas in the enter-trade-center and
     * bizconfig pairs only the start builder does. Each upgrade-check map has 19 entries and no
     * dcs_upload.
     */
    @JvmStatic
    fun buildSplashPayUpgradeCheckStartEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String,  outputResult: String, tradeTraceContext: String, countryCode: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_UPGRADE_CHECK_START
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_UPGRADE_CHECK_START
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        // The same outputResult key name is used across every builder that has it, so a consumer
        // can read it the same way from each of those events.
        eventInfo["outputResult"] = outputResult
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode


        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has an identical signature to the start builder, so the same argument list produces two maps
     * that differ only in the ids.
     */
    @JvmStatic
    fun buildSplashPayUpgradeCheckEndEvent(token: String, bizNode: String, traceId: String, traceSource: String, bizCode: String, bizResult: String, bizErrorMsg: String, payBizScene: String, order: String, prePayToken: String,  outputResult: String, tradeTraceContext: String, countryCode: String) : Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_PAY_UPGRADE_CHECK_END
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_PAY_UPGRADE_CHECK_END
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["outputResult"] = outputResult
        eventInfo["tradeTraceContext"] = tradeTraceContext
        eventInfo["country_code"] = countryCode

        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Uses a different key set from the step builders: request_param, source, partnerId,
     * screen_type, app_version and packageName replace the trace fields. The map has 14 entries
     * including dcs_upload, and its categoryId/log_tag literal differs from the one used by the
     * splash-pay builders.
     */
    @JvmStatic
    fun buildTradeCenterCtaExposureEvent(
        requestParam: String, source: String, order: String,
        token: String, partnerId: String, countryCode: String,
        screenType: String, appVersion: String, packageName: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        // method_id takes the constant, whose value lacks the event_id_ prefix, while event_id
        // gets a separate prefixed literal, so the two keys hold different strings for this event.
        eventInfo["method_id"] = EVENT_ID_TRADE_CENTER_CTA_EXPOSURE
        eventInfo["categoryId"] = "2015104"
        eventInfo["log_tag"] = "2015104"
        // This literal is not tied to any constant, so renaming or editing
        // EVENT_ID_TRADE_CENTER_CTA_EXPOSURE leaves it unchanged.
        eventInfo["event_id"] = "event_id_trade_center_cta_exposure"
        eventInfo["request_param"] = requestParam
        eventInfo["source"] = source
        eventInfo["order"] = order
        eventInfo["token"] = token
        eventInfo["partnerId"] = partnerId
        eventInfo["country_code"] = countryCode
        eventInfo["screen_type"] = screenType
        eventInfo["app_version"] = appVersion
        eventInfo["packageName"] = packageName
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has ten entries and no dcs_upload. Its arguments start requestParam, countryCode, source,
     * while the exposure builder's start requestParam, source, order, so positional calls must be
     * checked against each signature.
     */
    @JvmStatic
    fun buildTradeCenterParamEvent(
        requestParam: String, countryCode: String, source: String,
        order: String, token: String, partnerId: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        // method_id is a literal without the event_id_ prefix, while event_id uses
        // EVENT_ID_TRADE_CENTER_PARAM, so the two values differ by that prefix.
        eventInfo["method_id"] = "trade_center_param"
        eventInfo["categoryId"] = "2015104"
        eventInfo["log_tag"] = "2015104"
        eventInfo["event_id"] = EVENT_ID_TRADE_CENTER_PARAM
        eventInfo["request_param"] = requestParam
        eventInfo["country_code"] = countryCode
        eventInfo["source"] = source
        eventInfo["order"] = order
        eventInfo["token"] = token
        eventInfo["partnerId"] = partnerId
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Carries errorMsg together with source, order, partnerId and country_code, nine entries with
     * no token and no dcs_upload. errorMsg is stored verbatim, so whatever text the caller passes
     * is reported unchanged.
     */
    @JvmStatic
    fun buildCloudConfigInitErrorEvent(
        source: String, order: String, partnerId: String,
        countryCode: String, errorMsg: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        // This literal is the event_id constant's value without its event_id_ prefix; the two are
        // written independently.
        eventInfo["method_id"] = "cloud_torranor_init_error"
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_CLOUD_CONFIG_INIT_ERROR
        eventInfo["source"] = source
        eventInfo["order"] = order
        eventInfo["partnerId"] = partnerId
        eventInfo["country_code"] = countryCode
        eventInfo["errorMsg"] = errorMsg
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has 11 entries including dcs_upload; method_id is the literal cta_pass while event_id uses
     * EVENT_ID_CTA_PASS.
     */
    @JvmStatic
    fun buildCtaPassEvent(
        countryCode: String, source: String, order: String,
        token: String, partnerId: String, prePayToken: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = "cta_pass"
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_CTA_PASS
        eventInfo["country_code"] = countryCode
        eventInfo["source"] = source
        eventInfo["order"] = order
        eventInfo["token"] = token
        eventInfo["partnerId"] = partnerId
        eventInfo["prePayToken"] = prePayToken
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Takes page and trace plus a subset of the step fields, with no token, traceSource,
     * payBizScene, order, prePayToken or country_code. It writes no report or dataType, giving 12
     * entries with dcs_upload.
     */
    @JvmStatic
    fun buildActivityOnCreateEvent(
        page: String, trace: String, bizNode: String, traceId: String,
        bizCode: String, bizResult: String, bizErrorMsg: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_ACTIVITY_ON_CREATE
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_ACTIVITY_ON_CREATE
        eventInfo["page"] = page
        eventInfo["trace"] = trace
        // dcs_upload is put between the caller fields here; its position is irrelevant in a
        // HashMap.
        eventInfo["dcs_upload"] = ENABLE
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * appStartTime and appStartTimeType are Strings that the builder neither parses nor checks, so
     * a caller's "1234" is stored as "1234" and a non-numeric value passes through too. The map
     * has 13 entries, and its categoryId/log_tag literal matches the trade-center builders'
     * literal.
     */
    @JvmStatic
    fun buildAppStartTimeEvent(
        appStartTimeType: String, appStartTime: String, countryCode: String,
        source: String, order: String, token: String, partnerId: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_APP_START_TIME
        eventInfo["categoryId"] = "2015104"
        eventInfo["log_tag"] = "2015104"
        eventInfo["event_id"] = EVENT_ID_APP_START_TIME
        eventInfo["appStartTimeType"] = appStartTimeType
        eventInfo["appStartTime"] = appStartTime
        eventInfo["country_code"] = countryCode
        eventInfo["source"] = source
        eventInfo["order"] = order
        eventInfo["token"] = token
        eventInfo["partnerId"] = partnerId
        eventInfo["dcs_upload"] = ENABLE
        // uploadNow=Y is fixed and appears only in this builder; no other map here carries that
        // key.
        eventInfo["uploadNow"] = "Y"
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has 10 entries including dcs_upload. systime is stored as the caller's string and is the
     * third parameter here, but the first in the response builder below.
     */
    @JvmStatic
    fun buildGetProcessTokenReqEvent(
        token: String, order: String, systime: String,
        prePayToken: String, countryCode: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_GET_PROCESS_TOKEN_REQ
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_GET_PROCESS_TOKEN_REQ
        eventInfo["token"] = token
        eventInfo["order"] = order
        eventInfo["systime"] = systime
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has the request map's keys plus msg, 11 entries. Because systime is now the first parameter,
     * arguments copied in request order would put the token under systime and the order under
     * token.
     */
    @JvmStatic
    fun buildGetProcessTokenResEvent(
        systime: String, token: String, order: String,
        prePayToken: String, msg: String, countryCode: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_GET_PROCESS_TOKEN_RES
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        // systime is written before event_id here; insertion order carries no meaning for the
        // returned HashMap-backed view.
        eventInfo["systime"] = systime
        eventInfo["event_id"] = EVENT_ID_GET_PROCESS_TOKEN_RES
        eventInfo["token"] = token
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["msg"] = msg
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Builds the smallest splash map: for costTime "350" it returns method_id and event_id both
     * event_id_init_application, the shared categoryId/log_tag literal, cost_time=350 and
     * dcs_upload=enable, six entries. costTime is not parsed, so any string is accepted.
     */
    @JvmStatic
    fun buildInitApplicationEvent(costTime: String): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_INIT_APPLICATION
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_INIT_APPLICATION
        eventInfo["cost_time"] = costTime
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * isPrePay is a String stored as given, so values such as "true" and "Y" are not normalized
     * and reach the map as written. The map has 11 entries including dcs_upload.
     */
    @JvmStatic
    fun buildInitCashierEvent(
        token: String, order: String, prePayToken: String,
        isPrePay: String, requestParam: String, countryCode: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_INIT_CASHIER
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_INIT_CASHIER
        eventInfo["token"] = token
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["isPrePay"] = isPrePay
        eventInfo["request_param"] = requestParam
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Builds eight entries with the same categoryId/log_tag literal as the trade-center builders:
     * the ids, then openId_guid, model, brand and dcs_upload. None of its argument keys appears in
     * any other builder.
     */
    @JvmStatic
    fun buildOpenIdUniqueVerifyEvent(openIdGuid: String, model: String, brand: String): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_OEPNID_UNIQUE_VERIFY
        eventInfo["categoryId"] = "2015104"
        eventInfo["log_tag"] = "2015104"
        eventInfo["event_id"] = EVENT_ID_OEPNID_UNIQUE_VERIFY
        eventInfo["openId_guid"] = openIdGuid
        eventInfo["model"] = model
        eventInfo["brand"] = brand
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * This takes the splash-pay step fields and countryCode but no tradeTraceContext parameter.
     */
    @JvmStatic
    fun buildPayAppTraceEvent(
        token: String, bizNode: String, traceId: String,
        traceSource: String, bizCode: String, bizResult: String,
        bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, countryCode: String
    ): Map<String, String> {
        // The result has 19 entries: the id entries, the eight step fields, report, dataType,
        // order, prePayToken, firstSpot, country_code and dcs_upload.
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_PAY_APP_TRACE
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_PAY_APP_TRACE
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        // firstSpot=Y is fixed and appears only in this builder, so every pay-app-trace map
        // carries it regardless of the arguments.
        eventInfo["firstSpot"] = "Y"
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * cost is stored as a String without parsing or range checks, alongside token, order,
     * prePayToken and country_code; with dcs_upload that makes 10 entries.
     */
    @JvmStatic
    fun buildPreloadCostEvent(
        cost: String, token: String, order: String,
        prePayToken: String, countryCode: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_PRELOAD_COST
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_PRELOAD_COST
        eventInfo["cost"] = cost
        eventInfo["token"] = token
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE
        return Collections.unmodifiableMap(eventInfo)
    }

    /**
     * Has the same signature as buildPayAppTraceEvent and the same keys except firstSpot, 18
     * entries. Unlike buildActivityOnCreateEvent, it carries the full step field set and the
     * report/dataType pair.
     */
    @JvmStatic
    fun buildSplashActivityOnCreateEvent(
        token: String, bizNode: String, traceId: String,
        traceSource: String, bizCode: String, bizResult: String,
        bizErrorMsg: String, payBizScene: String, order: String,
        prePayToken: String, countryCode: String
    ): Map<String, String> {
        val eventInfo : MutableMap<String, String> = HashMap()
        eventInfo["method_id"] = EVENT_ID_SPLASH_ACTIVITY_ON_CREATE
        eventInfo["categoryId"] = "2015101"
        eventInfo["log_tag"] = "2015101"
        eventInfo["event_id"] = EVENT_ID_SPLASH_ACTIVITY_ON_CREATE
        eventInfo["token"] = token
        eventInfo["bizNode"] = bizNode
        eventInfo["traceId"] = traceId
        eventInfo["traceSource"] = traceSource
        eventInfo["bizCode"] = bizCode
        eventInfo["bizResult"] = bizResult
        eventInfo["bizErrorMsg"] = bizErrorMsg
        eventInfo["payBizScene"] = payBizScene
        eventInfo["report"] = "DCSPR"
        eventInfo["dataType"] = "1"
        eventInfo["order"] = order
        eventInfo["prePayToken"] = prePayToken
        eventInfo["country_code"] = countryCode
        eventInfo["dcs_upload"] = ENABLE
        // Like every builder here, it returns a read-only view over a map that no other code
        // holds, so callers that need to add keys must copy it into a new mutable map first.
        return Collections.unmodifiableMap(eventInfo)
    }
}
