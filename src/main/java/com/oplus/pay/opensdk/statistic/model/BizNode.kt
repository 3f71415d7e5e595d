/*
 * Holds one business node, START_PAY, whose string value equals its name.
 */
package com.oplus.pay.opensdk.statistic.model

enum class BizNode(val value: String) {
    START_PAY("START_PAY")
}
