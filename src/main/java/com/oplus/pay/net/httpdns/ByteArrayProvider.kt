/*
 * Wraps a fixed byte array and returns that same instance on every call.
 */
package com.oplus.pay.net.httpdns

class ByteArrayProvider(val bytes: ByteArray) : () -> ByteArray {
    override fun invoke(): ByteArray = bytes
}
