/*
 * Returns a new empty byte array each time it is called.
 */
package com.oplus.pay.net.httpdns

object EmptyByteArrayProvider : () -> ByteArray {
    override fun invoke(): ByteArray = ByteArray(0)
}
