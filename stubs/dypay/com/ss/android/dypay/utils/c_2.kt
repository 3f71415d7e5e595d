// Stand-in for the Douyin pay SDK's hash helper (com.ss.android.dypay, not served): MD5 hex of a
// string, used as a cache file name.
package com.ss.android.dypay.utils

import java.security.MessageDigest

object c_2 {
    @JvmStatic
    fun a(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.orEmpty().toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
