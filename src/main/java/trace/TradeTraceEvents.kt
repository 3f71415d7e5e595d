/*
 * Builds the fast pay screen's trace events as string maps. Every map starts with the same fixed
 * log tag, category and an event id, followed by the caller's values under their report keys.
 */
package trace

/** Trace events of the fast pay screen (FastPayActivity). */
object TradeTraceEvents {
    /**
     * The fields are added after the fixed entries. Because mapOf lets the last pair win, a field
     * named log_tag, categoryId or event_id would replace the fixed value. Keys keep their
     * insertion order.
     */
    private fun event(eventId: String, vararg fields: Pair<String, String>): Map<String, String> =
        mapOf("log_tag" to "2015101", "categoryId" to "2015101", "event_id" to eventId, *fields)

    /**
     * Every value is passed through as the string given, flags such as isLogin and isPrePay
     * included. The key spelling differs from field to field, as in country_code, screen_type and
     * DefaultPay.
     */
    fun fastPayPrepare(
        token: String, order: String, partnerId: String, countryCode: String, currencyCode: String,
        amount: String, source: String, packageName: String, productName: String, appVersion: String,
        isLogin: String, screenType: String, prePayToken: String, isPrePay: String, defaultPay: String
    ) = event(
        "event_id_fast_pay_prepare", "token" to token, "order" to order, "partnerId" to partnerId,
        "country_code" to countryCode, "currencyCode" to currencyCode, "amount" to amount, "source" to source,
        "packageName" to packageName, "productName" to productName, "appVersion" to appVersion,
        "isLogin" to isLogin, "screen_type" to screenType, "prePayToken" to prePayToken,
        "isPrePay" to isPrePay, "DefaultPay" to defaultPay
    )

    /**
     * Takes the prepare event's fields minus appVersion, and adds the default pay type and
     * changeCancelTimes.
     */
    fun fastPayEnterTradeCenter(
        token: String, order: String, partnerId: String, countryCode: String, currencyCode: String,
        amount: String, source: String, packageName: String, productName: String, isLogin: String,
        screenType: String, prePayToken: String, isPrePay: String, defaultPay: String,
        defaultPaytype: String, changeCancelTimes: String
    ) = event(
        "event_id_fast_pay_enter_trade_center", "token" to token, "order" to order, "partnerId" to partnerId,
        "country_code" to countryCode, "currencyCode" to currencyCode, "amount" to amount, "source" to source,
        "packageName" to packageName, "productName" to productName, "isLogin" to isLogin,
        "screen_type" to screenType, "prePayToken" to prePayToken, "isPrePay" to isPrePay,
        "DefaultPay" to defaultPay, "default_paytype" to defaultPaytype, "changeCancelTimes" to changeCancelTimes
    )
}
