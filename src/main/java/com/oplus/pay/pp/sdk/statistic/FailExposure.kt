/*
 * String codes for the two outcomes recorded after a payment failure.
 */
package com.oplus.pay.pp.sdk.statistic

enum class FailExposure(val value: String) {
    /**支付失败页未曝光，用户点击返回原订单*/
    FAIL_RETURN("0"),

    /**进入支付中转进行重试，不存在支付失败页或支付失败页已曝光*/
    FAIL_ENTER("1")
}
