/*
 * Declares an enum of five payment channel categories; nothing in this class reads, assigns or
 * maps them.
 */
package com.oplus.pay.trade.polling

class PaymentChannelTypeChecker {
    /**
     * 渠道类型分类
     */
    enum class ChannelCategory {
        NORMAL_APP_PAY,
        /**
         * 普通原生支付
         */
        NORMAL_NATIVE_PAY,
        /**
         * 免密支付
         */
        FREEPWD_PAY,
        /**
         * 周期代扣类 app 支付
         */
        PERIODIC_APP_PAY,
        /**
         * 其他类型
         */
        OTHER
    }
}
