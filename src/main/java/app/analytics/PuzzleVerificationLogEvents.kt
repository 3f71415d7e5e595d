/*
 * Builds parameter maps for two puzzle verification code log events that share the same order,
 * payment and app context fields. Each call fills a fresh HashMap with log_tag, categoryId and
 * event_id, copies the arguments under their keys and returns an unmodifiable view. Neither map
 * includes a method_id entry. The two builders differ only in event_id and in whether an action
 * entry is present.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object PuzzleVerificationLogEvents {

    /**
     * Returns 21 entries: 3 fixed ones plus all 18 arguments. The last argument, action, has no
     * counterpart in the success event.
     */
    @JvmStatic
    fun puzzleVerificationCodeParams(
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
        isDirect: String,
        payType: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String,
        action: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["log_tag"] = "2015101"
        params["categoryId"] = "2015101"
        params["event_id"] = "event_id_puzzle_verification_code"
        params["token"] = token
        params["order"] = order
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["isLogin"] = isLogin
        // Key naming is mixed. screen_type, is_direct, pay_type, country_code and app_version are
        // snake case, the rest are camel case, and DefaultPay below starts with a capital letter.
        params["screen_type"] = screenType
        params["is_direct"] = isDirect
        params["pay_type"] = payType
        params["prePayToken"] = prePayToken
        params["isPrePay"] = isPrePay
        params["DefaultPay"] = defaultPay
        params["action"] = action
        return Collections.unmodifiableMap(params)
    }

    /**
     * Takes the same first 17 parameters as puzzleVerificationCodeParams and returns 20 entries.
     * No action key is written, so a lookup of action on this map returns null.
     */
    @JvmStatic
    fun puzzleVerificationCodeSuccessParams(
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
        isDirect: String,
        payType: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["log_tag"] = "2015101"
        params["categoryId"] = "2015101"
        params["event_id"] = "event_id_puzzle_verification_code_success"
        params["token"] = token
        params["order"] = order
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["is_direct"] = isDirect
        params["pay_type"] = payType
        params["prePayToken"] = prePayToken
        params["isPrePay"] = isPrePay
        params["DefaultPay"] = defaultPay
        return Collections.unmodifiableMap(params)
    }
}
