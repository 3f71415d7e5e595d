/*
 * Lists bindable asset kinds, each carrying a string equal to its name.
 */
package com.oplus.pay.biz

enum class BindInfoType(val value: String) {
    WALLET("WALLET"),
    BANK_CARD("BANK_CARD"),
    OPERATOR("OPERATOR")
}
