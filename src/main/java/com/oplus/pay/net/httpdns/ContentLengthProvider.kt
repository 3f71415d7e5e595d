/*
 * Returns the fixed length given at construction, and never returns null.
 */
package com.oplus.pay.net.httpdns

class ContentLengthProvider(val contentLength: Long) : () -> Long? {
    override fun invoke(): Long = contentLength
}
