package com.oplus.pay.subscription.utils

/**
 *  优惠券状态
 * @value NORMAL 0 未使用
 * @value USED 6 已使用
 * @value EXPIRED 5 过期
 */
enum class VoucherStatus(val status: String) {
    /**
     * Codes are strings and not in declaration order; compare by status, never by ordinal.
     */
    NORMAL("0"),
    USED("6"),
    EXPIRED("5");
}
