/*
 * Returns zero as the length, and never returns null.
 */
package com.oplus.pay.net.httpdns

object ZeroLengthProvider : () -> Long? {
    override fun invoke(): Long = 0
}
