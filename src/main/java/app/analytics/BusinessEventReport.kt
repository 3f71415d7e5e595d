/*
 * Builds the key-value payload for one business analytics event from twenty-two caller-supplied
 * strings plus two fixed constants. No state is kept: each call creates a new map, so calls are
 * independent of one another and need no particular order.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object BusinessEventReport {
    /**
     * Returns 24 entries: every parameter under its own key, plus the fixed event_id and log_tag.
     * Values are stored unchanged, so an empty string becomes an empty entry. The result is an
     * unmodifiable wrapper around a HashMap copy, so iteration order does not follow argument
     * order, and put throws UnsupportedOperationException.
     */
    @JvmStatic
    fun buildBusinessArguments(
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
        cashierStyleId: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String,
        platform: String,
        contractType: String,
        traceId: String,
        tradeTraceUserId: String,
        traceSource: String,
        tradeTraceContext: String,
    ): Map<String, String> = Collections.unmodifiableMap(HashMap(mapOf(
        "event_id" to "event_id_business",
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
        "cashierStyleId" to cashierStyleId,
        "prePayToken" to prePayToken,
        "isPrePay" to isPrePay,
        "DefaultPay" to defaultPay,
        "platform" to platform,
        "contract_type" to contractType,
        "traceId" to traceId,
        "tradeTraceUserId" to tradeTraceUserId,
        "traceSource" to traceSource,
        "tradeTraceContext" to tradeTraceContext,
        "log_tag" to "pay_business_scene",
    )))
}
