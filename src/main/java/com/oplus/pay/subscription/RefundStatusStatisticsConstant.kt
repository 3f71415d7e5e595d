package com.oplus.pay.subscription

/**
 * The values are numeric codes, not names. PARTIAL_REFUND has no counterpart in RefundStatus.
 */
enum class RefundStatusStatisticsConstant(val status: String){
    INIT("0"),
    APPROVING("1"),//退款单待处理
    OK("2"),//退款成功
    PARTIAL_REFUND("3"),//部分退款完成
    FAIL("4"),//退款失败
    OFFLINE("5"),//走线下退款
}
