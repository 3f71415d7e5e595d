/*
 * Maps area constants to code strings: CHINA gives "CN", IN gives "IN".
 */
package com.oplus.pay.opensdk.statistic.statistic

enum class AreaCode(val value: String) {
    CHINA("CN"),
    IN("IN")
}
