/*
 * Fast-pay states INIT, OPEN, CLOSE and REFUSE, each coded by its own name.
 */
package com.oplus.pay.biz

enum class FastPayStatus(val type: String) {
    INIT("INIT"),
    OPEN("OPEN"),
    CLOSE("CLOSE"),
    REFUSE("REFUSE")
}
