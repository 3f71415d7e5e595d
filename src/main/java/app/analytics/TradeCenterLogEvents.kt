/*
 * Builds parameter maps for several trade center log events. Each call creates a new HashMap,
 * writes fixed method_id, categoryId, log_tag and event_id entries plus the arguments, and returns
 * an unmodifiable view. No state is kept between calls, so the methods can be called in any order.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object TradeCenterLogEvents {

    /**
     * Takes no arguments, so every call yields a new but equal five-entry map. The type entry
     * tells this view event apart from the click event built below.
     */
    @JvmStatic
    fun crossBorderDialogViewParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "cross_border_dialog"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "cross_border_dialog"
        params["type"] = "view"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Has the same shape as the view event, with its own method_id and event_id and type set to
     * click.
     */
    @JvmStatic
    fun crossBorderDialogSetParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "cross_border_dialog_set"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "cross_border_dialog_set"
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Writes four fixed entries plus the two arguments, with no dcs_upload flag, unlike the
     * account verification events below.
     */
    @JvmStatic
    fun completeRealNameResultParams(completeResult: String, token: String): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_complete_real_name_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_complete_real_name_result"
        params["completeResult"] = completeResult
        params["token"] = token
        return Collections.unmodifiableMap(params)
    }

    /**
     * The key ac_version is snake case while its argument is camel case, and pkg keeps its short
     * name as the key.
     */
    @JvmStatic
    fun notSupportAccountFaceParams(pkg: String, acVersion: String, token: String): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_not_support_account_face"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_not_support_account_face"
        params["pkg"] = pkg
        params["ac_version"] = acVersion
        params["token"] = token
        return Collections.unmodifiableMap(params)
    }

    /**
     * From here on, each builder adds dcs_upload set to enable, and method_id omits the event_id_
     * prefix that event_id carries.
     */
    @JvmStatic
    fun accountVerifyConfigErrorParams(msg: String, token: String): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_account_verify_config_error"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_account_verify_config_error"
        params["msg"] = msg
        params["token"] = token
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Yields 10 entries: the 4 fixed identifiers, the 5 arguments and dcs_upload.
     */
    @JvmStatic
    fun accountVerifyResultParams(
        code: String,
        msg: String,
        result: String,
        token: String,
        bizId: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_account_verify_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_account_verify_result"
        params["code"] = code
        params["msg"] = msg
        params["result"] = result
        params["token"] = token
        params["bizId"] = bizId
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Same as the result event without code and msg, giving 8 entries.
     */
    @JvmStatic
    fun accountVerifyShowParams(
        result: String,
        token: String,
        bizId: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_start_account_verify_show"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_start_account_verify_show"
        params["result"] = result
        params["token"] = token
        params["bizId"] = bizId
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }
}
