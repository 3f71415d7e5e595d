/*
 * Maps each marketing style id string to a numeric code.
 */
package com.oplus.pay.marketing.model.response

enum class MarketingBitType(val styleId: String, val code: Int) {
    VOU("T0002", 1),// 红包、消费券
    BANNER("T0003", 3),// 胶囊
}
