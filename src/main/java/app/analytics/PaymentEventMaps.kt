/*
 * Defines buildMethodIdMap, which every event object shown in this package calls, along with the
 * payment-flow events built on it. These events cover deeplink entry, the pre-pay token, app
 * entry, exposure failure, login, forced upgrade, CTA switch status, pay close and the hotfix
 * init, download and jar-load steps. Each function forwards its String arguments, together with
 * fixed ids and flags, into the helper and returns a new unmodifiable map. No function keeps
 * state, so calls may come in any order, and @JvmStatic lets Java call them as statics.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

// Shared base of every event map: fixed method/event ids and category plus the given entries, read-only.
internal fun buildMethodIdMap(
    methodId: String,
    eventId: String,
    vararg entries: Pair<String, String>
): Map<String, String> {
    // A new HashMap is made on each call, so returned maps never share state. Iteration order is
    // not defined, so values must be read by key.
    val map = HashMap<String, String>()
    // The four base keys go in first. Because entries are written after them, an entry named
    // method_id, categoryId, log_tag or event_id would replace the base value, and among duplicate
    // entry keys the last one wins.
    map["method_id"] = methodId
    // categoryId and log_tag carry the same constant on every map.
    map["categoryId"] = "2015101"
    map["log_tag"] = "2015101"
    map["event_id"] = eventId
    // Each Pair is destructured into a key and a value and written in argument order.
    for ((key, value) in entries) {
        map[key] = value
    }
    // This wraps the map rather than copying it. The local HashMap escapes only through this view,
    // and put or remove on the view throws UnsupportedOperationException.
    return Collections.unmodifiableMap(map)
}

/**
 * Keys mix snake_case such as country_code with camelCase such as partnerId. Map lookups are
 * exact, so a lookup of countryCode will not find country_code.
 */
object PaymentEventMaps {

    /**
     * Unlike the entry and pre-pay events, this one sets dcs_upload but no uploadNow flag.
     */
    @JvmStatic
    fun appDeeplinkEvent(
        appStartTime: String, schemeUri: String, bizNode: String, bizCode: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_app_deplink",
        eventId = "event_id_app_deplink",
        "appStartTime" to appStartTime,
        "schemeUri" to schemeUri,
        "bizNode" to bizNode,
        "bizCode" to bizCode,
        "dcs_upload" to "enable"
    )

    /**
     * uploadNow and dcs_upload are added after the eleven caller values, giving 4 + 13 = 17 keys.
     */
    @JvmStatic
    fun prePayTokenEvent(
        prePayToken: String,
        source: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
        systime: String,
        screenType: String,
        countryCode: String,
        isDirect: String
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_prepay_pretoken",
        eventId = "event_id_prepay_pretoken",
        "prePayToken" to prePayToken,
        "source" to source,
        "currencyCode" to currencyCode,
        "amount" to amount,
        "packageName" to packageName,
        "productName" to productName,
        "app_version" to appVersion,
        "systime" to systime,
        "screen_type" to screenType,
        "country_code" to countryCode,
        "is_direct" to isDirect,
        "uploadNow" to "Y",
        "dcs_upload" to "enable"
    )

    /**
     * There are no entries, so the loop does nothing and the result holds exactly the four base
     * keys.
     */
    @JvmStatic
    fun payCloseEvent(): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_pay_close",
        eventId = "event_id_pay_close"
    )

    /**
     * The type key is always request, whatever status is passed.
     */
    @JvmStatic
    fun ctaSwitchStatusEvent(
        prePayToken: String,
        token: String,
        order: String,
        productName: String,
        source: String,
        openFrom: String,
        status: String,
        countryCode: String
    ): Map<String, String> = buildMethodIdMap(
        methodId = "cta_switch_status",
        eventId = "cta_switch_status",
        "prePayToken" to prePayToken,
        "token" to token,
        "order" to order,
        "productName" to productName,
        "source" to source,
        "open_from" to openFrom,
        "status" to status,
        "type" to "request",
        "country_code" to countryCode,
        "dcs_upload" to "enable"
    )

    /**
     * Of the three hotfix events, only this one carries country_code. None of them sets dcs_upload
     * or uploadNow.
     */
    @JvmStatic
    fun hotfixInitStatusEvent(
        prePayToken: String, token: String, order: String,
        countryCode: String, status: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_hotfix_init_status",
        eventId = "event_id_hotfix_init_status",
        "prePayToken" to prePayToken,
        "token" to token,
        "order" to order,
        "country_code" to countryCode,
        "status" to status,
    )

    @JvmStatic
    fun hotfixDownloadStatusEvent(
        prePayToken: String, token: String, order: String, status: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_hotfix_download_status",
        eventId = "event_id_hotfix_download_status",
        "prePayToken" to prePayToken,
        "token" to token,
        "order" to order,
        "status" to status,
    )

    /**
     * This has the same shape as hotfixDownloadStatusEvent. Only the two id strings differ, so
     * they alone tell the steps apart.
     */
    @JvmStatic
    fun hotfixLoadjarStatusEvent(
        prePayToken: String, token: String, order: String, status: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_hotfix_loadjar_status",
        eventId = "event_id_hotfix_loadjar_status",
        "prePayToken" to prePayToken,
        "token" to token,
        "order" to order,
        "status" to status,
    )

    /**
     * This is the widest payment map: seventeen caller values plus dcs_upload and uploadNow give
     * 23 keys.
     */
    @JvmStatic
    fun entryAppEvent(
        prePayToken: String,
        appStartTime: String,
        isLogin: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
        screenType: String,
        systime: String,
        traceId: String,
        isDirect: String
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_entry_app",
        eventId = "event_id_entry_app",
        "prePayToken" to prePayToken,
        "appStartTime" to appStartTime,
        "isLogin" to isLogin,
        "country_code" to countryCode,
        "source" to source,
        "order" to order,
        "token" to token,
        "partnerId" to partnerId,
        "currencyCode" to currencyCode,
        "amount" to amount,
        "packageName" to packageName,
        "productName" to productName,
        "app_version" to appVersion,
        "screen_type" to screenType,
        "systime" to systime,
        "traceId" to traceId,
        "is_direct" to isDirect,
        "dcs_upload" to "enable",
        "uploadNow" to "Y",
    )

    //失败事件上报
    @JvmStatic
    fun exposureFailEvent(
        failScence: String,
        failCode: String,
        isExposure: String,
        countryCode: String,
        source: String,
        order: String,
        prePayToken: String,
        token: String,
        partnerId: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        appVersion: String,
        contractType: String,
        isDirect: String,
        errorMsg: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_exposure_fail",
        eventId = "event_id_exposure_fail",
        "fail_scence" to failScence,
        "fail_code" to failCode,
        "is_exposure" to isExposure,
        "country_code" to countryCode,
        "source" to source,
        "order" to order,
        "prePayToken" to prePayToken,
        "token" to token,
        "partnerId" to partnerId,
        "currencyCode" to currencyCode,
        "amount" to amount,
        "packageName" to packageName,
        "app_version" to appVersion,
        "contract_type" to contractType,
        "is_direct" to isDirect,
        "dcs_upload" to "enable",
        "uploadNow" to "Y",
        "error_msg" to errorMsg
    )

    /**
     * This is the only function in this object whose ids differ: method_id is event_id_login,
     * while event_id is event_id_main_charge_login.
     */
    @JvmStatic
    fun loginEvent(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_login",
        eventId = "event_id_main_charge_login",
        "country_code" to countryCode,
        "source" to source,
        "order" to order,
        "token" to token,
        "partnerId" to partnerId
    )

    /**
     * is_force is a String like every other value, so the caller chooses its encoding, and nothing
     * here converts a Boolean.
     */
    @JvmStatic
    fun forceUpgradeEvent(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        isForce: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_app_force_upgrade",
        eventId = "event_id_app_force_upgrade",
        "country_code" to countryCode,
        "source" to source,
        "order" to order,
        "token" to token,
        "partnerId" to partnerId,
        "is_force" to isForce,
    )


}
