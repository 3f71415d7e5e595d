/*
 * Builds flat string-to-string parameter maps, one builder per analytics event, for callers to
 * pass on to whatever logs them. Each builder fills its own new HashMap with constant tag entries,
 * an event_id that is either fixed or given by the caller, and the caller's values under fixed key
 * names. It then returns the map wrapped with Collections.unmodifiableMap. The builders share no
 * state, so they can be called in any order and from any thread. Every builder writes the same
 * constant under both log_tag and categoryId, and most also write a method_id.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object EventParams {
    /**
     * Has no method_id, unlike most builders. It yields 3 constant entries plus 7 caller values,
     * so 10 entries. All parameters are non-null Kotlin Strings, so a Java caller passing null
     * fails at the call rather than storing a null value.
     */
    @JvmStatic
    fun activeUploadLogEvent(token: String, order: String, statusCode: String, message: String, reportId: String, uploadStatus: String, type: String): Map<String, String> {
        // A fresh local map on each call is what keeps concurrent calls from sharing entries.
        val map = HashMap<String, String>()
        map.put("log_tag", "2015101")
        map.put("categoryId", "2015101")
        map.put("event_id", "event_id_active_upload_log")
        map.put("token", token)
        map.put("order", order)
        map.put("statusCode", statusCode)
        map.put("message", message)
        map.put("reportId", reportId)
        map.put("uploadStatus", uploadStatus)
        map.put("type", type)
        // The wrapper rejects put and remove calls. The backing map is never handed out elsewhere,
        // so the returned contents cannot change after this point. HashMap gives no iteration
        // order, so receivers must look entries up by key.
        return Collections.unmodifiableMap(map)
    }

    /**
     * The event_id comes from the caller, so one method_id covers whichever event ids the caller
     * chooses. After eventId, the payload fields are the same as those of the two version-update
     * builders, in the same positional order. That gives 19 entries. With fifteen adjacent String
     * parameters, a swapped argument still compiles, so Kotlin callers can use named arguments to
     * keep them straight.
     */
    @JvmStatic
    fun checkUpdateDialogEvent(eventId: String, token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, appVersion: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String): Map<String, String> {
        var map = HashMap<String, String>()
        map.put("method_id", "check_update_dialog_event")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", eventId)
        map.put("token", token)
        map.put("order", order)
        map.put("partnerId", partnerId)
        // Key spellings mix styles: country_code and app_version sit beside currencyCode and
        // packageName. Map keys match exactly, so changing a spelling turns it into a different
        // field for whoever reads the map.
        map.put("country_code", countryCode)
        map.put("currencyCode", currencyCode)
        map.put("amount", amount)
        map.put("source", source)
        map.put("packageName", packageName)
        map.put("productName", productName)
        map.put("app_version", appVersion)
        map.put("isLogin", isLogin)
        map.put("screen_type", screenType)
        map.put("prePayToken", prePayToken)
        map.put("isPrePay", isPrePay)
        // The key keeps the capitalised spelling of its parameter.
        map.put("DefaultPay", DefaultPay)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Its parameters run countryCode, source, order, token, partnerId. The pay-manager,
     * setting-pay-manager and unbind builders instead take token first. A call copied between the
     * two groups therefore needs its arguments reordered.
     */
    @JvmStatic
    fun myBankCardClickEvent(countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        var map = HashMap<String, String>()
        map.put("method_id", "my_bank_card_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_my_bank_card_click")
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("token", token)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Takes no input and always yields the same four constant entries, so every call returns an
     * equal map.
     */
    @JvmStatic
    fun onlineServiceButtonClickEvent(): Map<String, String> {
        var map = HashMap<String, String>()
        map.put("method_id", "event_id_online_service_btn_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_online_service_btn")
        return Collections.unmodifiableMap(map)
    }

    /**
     * Same shape and parameter order as myBankCardClickEvent, differing only in the method_id and
     * event_id values. For example, openLicenseClickEvent("c", "s", "o", "t", "p") gives 9 entries
     * with country_code=c and token=t.
     */
    @JvmStatic
    fun openLicenseClickEvent(countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        var map = HashMap<String, String>()
        map.put("method_id", "open_license_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_open_license_click")
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("token", token)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * clickData is stored as one opaque string. Any structure inside it is left for the receiver
     * to parse.
     */
    @JvmStatic
    fun payManagerClickEvent(token: String, countryCode: String, source: String, order: String, partnerId: String, clickData: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "pay_manager_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_pay_manager_click")
        map.put("token", token)
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("partnerId", partnerId)
        map.put("clickData", clickData)
        return Collections.unmodifiableMap(map)
    }

    /**
     * The method_id is pay_manager_show but the event_id carries a setting_ prefix. The two values
     * are independent constants, so editing one does not change the other.
     */
    @JvmStatic
    fun payManagerShowEvent(token: String, countryCode: String, source: String, order: String, partnerId: String, showData: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "pay_manager_show")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_setting_pay_manager_show")
        map.put("token", token)
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("partnerId", partnerId)
        map.put("showData", showData)
        return Collections.unmodifiableMap(map)
    }

    /**
     * The email, help and phone builders share one layout and parameter order. Only their
     * method_id and event_id constants differ.
     */
    @JvmStatic
    fun serviceEmailClickEvent(countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "service_email_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_service_email_click")
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("token", token)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Identical to serviceEmailClickEvent apart from the two id constants.
     */
    @JvmStatic
    fun serviceHelpClickEvent(countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "service_help_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_service_help_click")
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("token", token)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Identical to serviceEmailClickEvent apart from the two id constants.
     */
    @JvmStatic
    fun servicePhoneClickEvent(countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "service_phone_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_service_phone_click")
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("token", token)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Token comes first here, as in payManagerClickEvent, and there is no extra payload field. The
     * event_id value does not repeat the setting_pay_manager wording of the method_id.
     */
    @JvmStatic
    fun settingPayManagerClickEvent(token: String, countryCode: String, source: String, order: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "setting_pay_manager_click")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_manager_click")
        map.put("token", token)
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Uses the countryCode-first parameter order of the service builders and yields 9 entries.
     */
    @JvmStatic
    fun settingShowEvent(countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "setting_show")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_setting_show")
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("token", token)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * unbindState is passed through as a string exactly as the caller formats it. Nothing here
     * checks or converts it.
     */
    @JvmStatic
    fun unbindStateEvent(token: String, countryCode: String, source: String, order: String, partnerId: String, unbindState: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "unbind_state")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", "event_id_setting_unbind_state")
        map.put("token", token)
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("partnerId", partnerId)
        map.put("unbindState", unbindState)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Like checkUpdateDialogEvent, the event_id is supplied by the caller while the method_id
     * stays fixed. An empty eventId is stored as an empty value, not left out.
     */
    @JvmStatic
    fun unbindTipDialogEvent(eventId: String, token: String, countryCode: String, source: String, order: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map.put("method_id", "unbind_tip_dialog")
        map.put("categoryId", "2015101")
        map.put("log_tag", "2015101")
        map.put("event_id", eventId)
        map.put("token", token)
        map.put("country_code", countryCode)
        map.put("source", source)
        map.put("order", order)
        map.put("partnerId", partnerId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Has no method_id. It carries the same fifteen payload fields as
     * versionUpdateTipsInstallEvent plus result_id, so it yields 19 entries.
     */
    @JvmStatic
    fun versionUpdateResultEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, appVersion: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, resultId: String): Map<String, String> {
        var map = HashMap<String, String>()
        map.put("log_tag", "2015101")
        map.put("categoryId", "2015101")
        map.put("event_id", "event_id_version_update_result")
        map.put("token", token)
        map.put("order", order)
        map.put("partnerId", partnerId)
        map.put("country_code", countryCode)
        map.put("currencyCode", currencyCode)
        map.put("amount", amount)
        map.put("source", source)
        map.put("packageName", packageName)
        map.put("productName", productName)
        map.put("app_version", appVersion)
        map.put("isLogin", isLogin)
        map.put("screen_type", screenType)
        map.put("prePayToken", prePayToken)
        map.put("isPrePay", isPrePay)
        map.put("DefaultPay", DefaultPay)
        map.put("result_id", resultId)
        return Collections.unmodifiableMap(map)
    }

    /**
     * Has no method_id. It yields 3 constant entries plus 15 caller values, 18 in total, and lacks
     * only result_id compared with versionUpdateResultEvent.
     */
    @JvmStatic
    fun versionUpdateTipsInstallEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, appVersion: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String): Map<String, String> {
        var map = HashMap<String, String>()
        map.put("log_tag", "2015101")
        map.put("categoryId", "2015101")
        map.put("event_id", "event_id_version_update_tips_install")
        map.put("token", token)
        map.put("order", order)
        map.put("partnerId", partnerId)
        map.put("country_code", countryCode)
        map.put("currencyCode", currencyCode)
        map.put("amount", amount)
        map.put("source", source)
        map.put("packageName", packageName)
        map.put("productName", productName)
        map.put("app_version", appVersion)
        map.put("isLogin", isLogin)
        map.put("screen_type", screenType)
        map.put("prePayToken", prePayToken)
        map.put("isPrePay", isPrePay)
        map.put("DefaultPay", DefaultPay)

        return Collections.unmodifiableMap(map)
    }
}
