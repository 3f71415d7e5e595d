package com.oplus.pay.opensdk.statistic.model

/**
 * value is the machine-readable source. desc is only a readable label, so it can be reworded
 * without affecting matching.
 */
enum class TraceSource(val value: String, val desc: String) {
    Merch("Merch", "商户"), SDK("SDK", "支付sdk"), APP("APP", "应用")
}
