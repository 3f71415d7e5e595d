/*
 * Three outcome labels whose value strings equal their entry names.
 */
package com.oplus.pay.monitor.api.model

/**
 * 业务结果
 */
enum class BizResult(val value: String) {
    SUCCESS("SUCCESS"),
    ERROR("ERROR"),
    WARN("WARN"),
}
