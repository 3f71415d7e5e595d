package com.oplus.pay.opensdk.galvoza.util

/** Formats a single byte as two lowercase hexadecimal digits. */
object HexByteFormatter : (Byte) -> CharSequence {
    /**
     * Negative bytes print as unsigned, so -1 gives "ff" and 10 gives "0a".
     */
    override fun invoke(p1: Byte) = "%02x".format(p1)
}
