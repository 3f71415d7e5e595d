/*
 * Monitoring data kinds coded as numeric strings, static "1" and log "2".
 */
package com.oplus.pay.monitor.api.model

enum class MonitorDataType(val value: String) {
    /**
     * 静态数据
     */
    STATIC("1"),

    /**
     * 日志数据
     */
    LOG("2"),
}
