package com.oplus.pay.opensdk.statistic.model

/**
 * value is the machine-readable source. desc is only a readable label, so it can be reworded
 * without affecting matching. prefix starts the trade trace ids of that source: the app's own
 * ids start "KeKePay#" (TradeTraceIdHelper.generateTraceId); no SDK-made id stands in the tree,
 * so the others take their value and "#".
 */
enum class TraceSource(val value: String, val desc: String, val prefix: String = "$value#") {
    Merch("Merch", "商户"), SDK("SDK", "支付sdk"), APP("APP", "应用", "KeKePay#")
}
