/*
 * Builds the payload for a dialog click from six caller values and four fixed constants, returning
 * a new read-only ten-entry map on each call.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object DisableDialogClickReport {
    /**
     * The pressed button arrives as btnType and is stored under btn_type; its value is not
     * checked.
     */
    @JvmStatic
    fun buildDisableDialogClickArguments(
        countryCode: String,
        order: String,
        token: String,
        partnerId: String,
        packageName: String,
        btnType: String,
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "method_id" to "disable_dialog_click",
        "categoryId" to "2015101",
        "log_tag" to "2015101",
        "event_id" to "event_id_disable_dialog_click",
        "country_code" to countryCode,
        "order" to order,
        "token" to token,
        "partnerId" to partnerId,
        "packageName" to packageName,
        "btn_type" to btnType,
    )))
}
