package com.oplus.pay.monitor.api.model

/**
 * 业务节点
 */
enum class BizNode(val value: String) {
    /**
     * 拉起支付
     */
    START_PAY("START_PAY"),

    /**
     * 交易处理
     */
    TRANSACTION_PROCESSING("TP"),

    /**
     * 交易确认
     */
    TRANSACTION_CONFIRMATION("TC"),

    /**
     * 渠道路由
     */
    CHANNEL_ROUTING("CR"),

    /**
     * 渠道确认
     */
    CHANNEL_CONFIRMATION("CC"),

    /**
     * 交易结果
     */
    TRANSACTION_RESULT("TR"),
}
