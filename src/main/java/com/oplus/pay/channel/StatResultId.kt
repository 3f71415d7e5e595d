/*
 * Two fixed outcome labels whose string values equal their constant names.
 */
package com.oplus.pay.channel

enum class StatResultId(val value: String) {

    SUCCESS("SUCCESS"),

    FAIL("FAIL")
}
