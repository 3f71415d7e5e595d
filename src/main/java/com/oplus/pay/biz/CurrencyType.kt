/*
 * Lists two currency codes, USD and CCI, each equal to its name.
 */
package com.oplus.pay.biz

enum class CurrencyType(val value: String) {
    USD("USD"),
    CCI("CCI");
}
