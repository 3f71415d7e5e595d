/*
 * Each constant holds the lowercase, underscore-separated type string used when marketing events
 * are uploaded.
 */
package com.oplus.pay.marketing.model.response

enum class MarketingEventUploadType(val type: String) {
    // 优惠券曝光
    COUPON_EXPOSURE("coupon_exposure"),

    // 优惠券领取结果
    RECEVICE_COUPON_RESULT("receive_coupon_result"),

    // 优惠券点击事件
    COUPON_CLICK("coupon_click"),

    // 胶囊点击
    BANNER_CLICK("banner_click")
}
