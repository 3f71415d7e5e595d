/*
 * Builds the payloads for two related dialog analytics events: one when the dialog is shown and
 * one when it is clicked. Both methods take the same twenty parameters and emit the same
 * twenty-five keys. Only the fixed event_id value differs, so a receiver can tell the two events
 * apart by that key alone. Each call builds a fresh map and keeps no state.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object CannotPayDialogReport {
    /**
     * Maps the twenty parameters to their keys and adds five constants: log_tag and categoryId,
     * which share one code, plus event_id, report and dcs_upload. Key casing is mixed
     * (country_code, currencyCode, DefaultPay), so a new field must use the exact key the receiver
     * reads rather than follow a naming pattern. For example, passing payType "x" yields the entry
     * pay_type -> "x".
     */
    @JvmStatic
    fun buildCannotPayDialogArguments(
        token: String,
        order: String,
        partnerId: String,
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        appVersion: String,
        isLogin: String,
        screenType: String,
        payType: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "log_tag" to "2015101",
        "categoryId" to "2015101",
        "event_id" to "event_id_cannot_pay_dialog",
        "token" to token,
        "order" to order,
        "partnerId" to partnerId,
        "country_code" to countryCode,
        "currencyCode" to currencyCode,
        "amount" to amount,
        "source" to source,
        "packageName" to packageName,
        "productName" to productName,
        "app_version" to appVersion,
        "isLogin" to isLogin,
        "screen_type" to screenType,
        "pay_type" to payType,
        "prePayToken" to prePayToken,
        "isPrePay" to isPrePay,
        "DefaultPay" to defaultPay,
        "bizNode" to bizNode,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "bizErrorMsg" to bizErrorMsg,
    )))

    /**
     * Identical to buildCannotPayDialogArguments apart from event_id. Any key added or renamed
     * there must be mirrored here, or the two events will stop lining up. The returned map is
     * read-only, so callers that need extra keys must copy it first.
     */
    @JvmStatic
    fun buildCannotPayDialogClickArguments(
        token: String,
        order: String,
        partnerId: String,
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        appVersion: String,
        isLogin: String,
        screenType: String,
        payType: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "log_tag" to "2015101",
        "categoryId" to "2015101",
        "event_id" to "event_id_cannot_pay_dialog_click",
        "token" to token,
        "order" to order,
        "partnerId" to partnerId,
        "country_code" to countryCode,
        "currencyCode" to currencyCode,
        "amount" to amount,
        "source" to source,
        "packageName" to packageName,
        "productName" to productName,
        "app_version" to appVersion,
        "isLogin" to isLogin,
        "screen_type" to screenType,
        "pay_type" to payType,
        "prePayToken" to prePayToken,
        "isPrePay" to isPrePay,
        "DefaultPay" to defaultPay,
        "bizNode" to bizNode,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "bizErrorMsg" to bizErrorMsg,
    )))
}
