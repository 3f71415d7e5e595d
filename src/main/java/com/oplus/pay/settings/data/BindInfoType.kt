package com.oplus.pay.settings.data

/**
 * BindInfoType
 *
 * @property value String
 * @constructor
 */
enum class BindInfoType(val value: String) {
    /**
     * Pay free pay
     */
    PAY_FREE_PAY("1"),

    /**
     * Operator
     */
    OPERATOR("2"),

    /**
     * Bank
     */
    BANK("3"),
    /**
     * Each value is a distinct numeric string code; keep codes unique across entries.
     */
    ;
}
