package com.oplus.pay.marketing.model.response

/**
 * Buy place display type
 * @param type String
 */
enum class BuyPlaceDisplayType(val type: String) {
    VOUCHER("voucher"),
    DISCOUNT("discount"),
    /**
     * Wire value differs from the constant name; compare against type.
     */
    VOUCHER_V2("buyplace_with_voucher_v2"),
    VOUCHER_V3("buyplace_with_voucher_v3")
}
