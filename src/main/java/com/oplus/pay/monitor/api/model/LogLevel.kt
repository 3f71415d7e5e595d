package com.oplus.pay.monitor.api.model

/**
 * Log levels of the monitor's log config; value repeats the constant name exactly.
 */
enum class LogLevel(val value: String) {

    VERBOSE("VERBOSE"),

    DEBUG("DEBUG"),

    INFO("INFO"),

    WARN("WARN"),

    ERROR("ERROR")
}
