/*
 * Three action kinds, each holding a string equal to its name.
 */
package com.oplus.pay.safe.model.response

enum class PaymentPassActionType(val value: String) {
    CREATE("CREATE"),
    UPDATE("UPDATE"),
    RESET("RESET")
}
