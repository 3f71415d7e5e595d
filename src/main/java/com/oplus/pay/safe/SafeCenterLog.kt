package com.oplus.pay.safe

/**
 * The risk SDK's state as the safe centre provider keeps it: whether its init succeeded (token
 * requests answer -1 until it has), and the log tag of its messages.
 */
object SafeCenterLog {
    @JvmStatic
    var isEnabled: Boolean = false

    const val payLog: String = "SafeCenterProvider"
}
