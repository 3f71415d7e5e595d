/*
 * Fixed key names for business monitoring data; value holds the literal string used as the key.
 */
package com.oplus.pay.monitor.api.model

enum class BizKeyType(val value: String) {
    /**
     * 追踪ID
     */
    KEY_TRACE_ID("traceId"),

    /**
     * 业务结点
     */
    KEY_BIZ_NODE("bizNode"),

    /**
     * 业务结果
     */
    KEY_BIZ_RESULT("bizResult"),

    /**
     * 业务结果CODE
     */
    KEY_BIZ_CODE("bizCode"),

    /**
     * 业务错误信息
     */
    KEY_BIZ_ERROR_MSG("bizErrorMsg"),
    KEY_EVENT_MESSAGE("eventMsg"),
    KEY_EXCEPTION("exception"),
    KEY_PAY_BIZ_SCENE("payBizScene"),
    KEY_TOKEN("token"),
    KEY_REPORT("report"),
    KEY_ORDER("order"),
    KEY_PRE_TOKEN("prePayToken"),
    KEY_TRACE_SOURCE("traceSource"),
    /**
     * This value alone is snake_case and keeps the key_ prefix of the entry name.
     */
    KEY_TRACE_CONTEXT("key_trace_context"),
    KEY_TRADE_TRACE_ID("tradeTraceId");
}
