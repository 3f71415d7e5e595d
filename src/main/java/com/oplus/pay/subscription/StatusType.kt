/*
 * Two status values, OK and REFUNDED, with strings equal to their names.
 */
package com.oplus.pay.subscription

enum class StatusType(val status: String) {
    OK("OK"),
    REFUNDED("REFUNDED");
}
