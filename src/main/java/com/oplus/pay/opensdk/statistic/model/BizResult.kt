/*
 * Three result labels, each with a value string equal to its name.
 */
package com.oplus.pay.opensdk.statistic.model

enum class BizResult(val value: String) {
    SUCCESS("SUCCESS"), ERROR("ERROR"), WARN("WARN")
}
