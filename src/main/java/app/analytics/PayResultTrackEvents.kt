/*
 * Builds read-only event maps for the payment result screen's banners, coupons and risk warning
 * dialog. Each builder wraps a fresh HashMap in Collections.unmodifiableMap, so a caller that
 * tries to add or change a field gets UnsupportedOperationException and must copy the map first.
 * Banner and coupon events carry the same identifier under both method_id and event_id, while the
 * two risk warning builders set only event_id. The builders share no state, so they can be called
 * in any order and from any thread.
 */
package app.analytics

import java.util.Collections

object PayResultTrackEvents {

    /**
     * Records a banner impression with the seven caller values stored unchanged. The keys mix
     * snake_case and camelCase, so consumers must match each spelling exactly. The backing map is
     * a HashMap, so key order in the result does not follow the order written here.
     */
    @JvmStatic
    fun buildPayResultBannerEvent(
        bannerId: String,
        trackId: String,
        screenType: String,
        partnerId: String,
        messageId: String,
        payType: String,
        order: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_payresult_banner",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_payresult_banner",
            "banner_id" to bannerId,
            "trackId" to trackId,
            "screen_type" to screenType,
            "partnerId" to partnerId,
            "message_id" to messageId,
            "pay_type" to payType,
            "order" to order
        ))

    /**
     * Carries the same fields as the banner event plus jump_url, under the _btn identifier, so a
     * tap can be told apart from an impression by event_id alone.
     */
    @JvmStatic
    fun buildPayResultBannerButtonEvent(
        bannerId: String,
        trackId: String,
        screenType: String,
        partnerId: String,
        messageId: String,
        payType: String,
        order: String,
        jumpUrl: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_payresult_banner_btn",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_payresult_banner_btn",
            "banner_id" to bannerId,
            "trackId" to trackId,
            "screen_type" to screenType,
            "partnerId" to partnerId,
            "message_id" to messageId,
            "pay_type" to payType,
            "order" to order,
            "jump_url" to jumpUrl
        ))

    /**
     * Unlike the other banner builders, it carries only the token plus type view, with no trackId
     * or order. It therefore cannot be joined to the other banner events on those keys.
     */
    @JvmStatic
    fun buildPayResultBannerEmptyEvent(
        token: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_payresult_banner_empty",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_payresult_banner_empty",
            "type" to "view",
            "token" to token
        ))

    /**
     * Records a coupon impression, shaped like the banner event with coupon_id in place of
     * banner_id.
     */
    @JvmStatic
    fun buildPayResultCouponEvent(
        couponId: String,
        trackId: String,
        screenType: String,
        partnerId: String,
        messageId: String,
        payType: String,
        order: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_payresult_coupon",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_payresult_coupon",
            "coupon_id" to couponId,
            "trackId" to trackId,
            "screen_type" to screenType,
            "partnerId" to partnerId,
            "message_id" to messageId,
            "pay_type" to payType,
            "order" to order
        ))

    /**
     * Adds result_id and coupon_detail_id to the coupon fields. coupon_id and coupon_detail_id are
     * separate parameters of the same String type, so swapping them still compiles and shows up
     * only in the recorded data.
     */
    @JvmStatic
    fun buildPayResultCouponGetEvent(
        couponId: String,
        trackId: String,
        resultId: String,
        screenType: String,
        partnerId: String,
        couponDetailId: String,
        messageId: String,
        payType: String,
        order: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_payresult_coupon_get_btn",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_payresult_coupon_get_btn",
            "coupon_id" to couponId,
            "trackId" to trackId,
            "result_id" to resultId,
            "screen_type" to screenType,
            "partnerId" to partnerId,
            "coupon_detail_id" to couponDetailId,
            "message_id" to messageId,
            "pay_type" to payType,
            "order" to order
        ))

    /**
     * Mirrors the coupon get event but carries jump_url where that one carries result_id.
     */
    @JvmStatic
    fun buildPayResultCouponUseEvent(
        couponId: String,
        trackId: String,
        jumpUrl: String,
        screenType: String,
        partnerId: String,
        couponDetailId: String,
        messageId: String,
        payType: String,
        order: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_payresult_coupon_use_btn",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_payresult_coupon_use_btn",
            "coupon_id" to couponId,
            "trackId" to trackId,
            "jump_url" to jumpUrl,
            "screen_type" to screenType,
            "partnerId" to partnerId,
            "coupon_detail_id" to couponDetailId,
            "message_id" to messageId,
            "pay_type" to payType,
            "order" to order
        ))

    /**
     * Takes eighteen String parameters in a fixed order with no defaults, so a misordered argument
     * still compiles. amount, isLogin and isPrePay arrive already formatted as Strings and are
     * stored as given. The key DefaultPay starts with a capital letter, unlike every other key
     * here, and this event has no method_id or type field.
     */
    @JvmStatic
    fun buildRiskWarningDialogEvent(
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
        fromPoint: String,
        trackId: String,
        jumpUrl: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "log_tag" to "2015101",
            "categoryId" to "2015101",
            "event_id" to "event_id_risk_warning_dialog",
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
            "from_point" to fromPoint,
            "trackId" to trackId,
            "jump_url" to jumpUrl,
            "prePayToken" to prePayToken,
            "isPrePay" to isPrePay,
            "DefaultPay" to defaultPay
        ))

    /**
     * Has the same fields as the dialog event; only event_id differs. Keeping both field lists in
     * step keeps dialog views and button taps joinable on the same keys.
     */
    @JvmStatic
    fun buildRiskWarningDialogButtonEvent(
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
        fromPoint: String,
        trackId: String,
        jumpUrl: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "log_tag" to "2015101",
            "categoryId" to "2015101",
            "event_id" to "event_id_risk_warning_dialog_btn",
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
            "from_point" to fromPoint,
            "trackId" to trackId,
            "jump_url" to jumpUrl,
            "prePayToken" to prePayToken,
            "isPrePay" to isPrePay,
            "DefaultPay" to defaultPay
        ))
}
