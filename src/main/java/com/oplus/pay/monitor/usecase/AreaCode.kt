/*
 * Enumerates the two area codes, each carrying its region string value.
 */
package com.oplus.pay.monitor.usecase

enum class AreaCode(val value: String) {
    CHINA("CN"),
    IN("IN")
}
