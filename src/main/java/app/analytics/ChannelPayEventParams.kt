/*
 * Builds read-only string maps for app-not-installed, scan page, scan download share and
 * payment-result analytics events, each from a new HashMap with no shared state. Every map carries
 * the same categoryId and log_tag constant. In each of these four events, method_id and event_id
 * hold different strings.
 */
package app.analytics

import java.util.HashMap

/**
 * 支付 SDK - 分析事件参数构建
 *
 * 输入：调用方业务参数
 * 输出：不可变的 Map<String, String>
 */
object ChannelPayEventParams {
    /**
     * event_id names unionpay while method_id does not; payType is stored under pay_type.
     */
    @JvmStatic
    fun buildAppNotInstallEvent(payType: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_app_not_install"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_unionpay_app_not_install"
        map["pay_type"] = payType
        map["token"] = token
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * The two scan builders differ only in their identifiers and the fixed type value, which is
     * click here and view in buildScanPageEvent.
     */
    @JvmStatic
    fun buildScanDownloadShareEvent(token: String, payType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_scan_download_share"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "scan_download_share"
        map["token"] = token
        map["pay_type"] = payType
        map["type"] = "click"
        return java.util.Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun buildScanPageEvent(token: String, payType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_scan_page"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "scan_page"
        map["token"] = token
        map["pay_type"] = payType
        map["type"] = "view"
        return java.util.Collections.unmodifiableMap(map)
    }

    /**
     * All sixteen arguments are copied unchanged, amount included, so the caller decides its
     * format, for example "9.99" versus "999". Keys mix camelCase and snake_case and must be
     * matched exactly.
     */
    @JvmStatic
    fun buildPayResultCallbackEvent(payResult: String, payType: String, payRequestId: String, countryCode: String, source: String, order: String, token: String, partnerId: String, currencyCode: String, amount: String, packageName: String, productName: String, screenType: String, contractType: String, isDirect: String, payOrder: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "payresult_callback"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_payresult_callback"
        map["pay_result"] = payResult
        map["pay_type"] = payType
        map["payRequestId"] = payRequestId
        map["country_code"] = countryCode
        map["source"] = source
        map["order"] = order
        map["token"] = token
        map["partnerId"] = partnerId
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["packageName"] = packageName
        map["productName"] = productName
        map["screen_type"] = screenType
        map["contract_type"] = contractType
        map["is_direct"] = isDirect
        map["payOrder"] = payOrder
        // This is the only builder that sets both uploadNow to Y and dcs_upload to enable.
        map["uploadNow"] = "Y"
        map["dcs_upload"] = "enable"
        return java.util.Collections.unmodifiableMap(map)
    }
}
