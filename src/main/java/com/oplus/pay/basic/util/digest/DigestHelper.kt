package com.oplus.pay.basic.util.digest

import android.util.Base64
import java.security.MessageDigest

/**
 * Digests (MD5, as lower-case hex) and Base64 encoding. The decode members stand for the hidden
 * string decoder of the original: they decode nothing and hand back the text they are given.
 */
object DigestHelper {

    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun decode(text: String, key: Int): String = text

    @JvmStatic
    fun decodeString(text: String): String = text

    @JvmStatic
    fun md5Bytes(bytes: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(bytes)

    @JvmStatic
    fun digest(bytes: ByteArray): String = md5Bytes(bytes).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun digest(text: String): String = digest(text.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun digestString(text: String): String = digest(text)

    @JvmStatic
    fun md5(text: String): String = digest(text)

    /** The digest's raw bytes in Base64 with the given [Base64] flags. */
    @JvmStatic
    fun digestBytes(bytes: ByteArray, flags: Int): String = Base64.encodeToString(md5Bytes(bytes), flags)

    @JvmStatic
    fun encode(bytes: ByteArray): String = bytes.encodeToString()
}

/** Base64 without line breaks. */
fun ByteArray.encodeToString(): String = Base64.encodeToString(this, Base64.NO_WRAP)
