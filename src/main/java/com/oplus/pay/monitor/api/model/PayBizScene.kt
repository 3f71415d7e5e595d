/*
 * Lists the payment business scenes, each paired with a fixed string code.
 */
package com.oplus.pay.monitor.api.model

/**
 * The string code in value can differ from the constant name, as FREE_PWD_PAY carries
 * "FREEPWD_PAY".
 */
enum class PayBizScene(val value: String) {

    /**
     * 普通付款
     */
    NORMAL_PAY("NORMAL_PAY"),

    /**
     * 免密支付
     */
    FREE_PWD_PAY("FREEPWD_PAY"),

    /**
     * 周期扣费
     */
    PERIODIC_PAY("PERIODIC_PAY"),

    /**
     * 主动充值
     */
    RECHARGE("RECHARGE")
}
