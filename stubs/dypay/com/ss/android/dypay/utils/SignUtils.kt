// Stand-in for the Douyin pay SDK's request signer (com.ss.android.dypay, not served): SHA-256 hex
// of the text.
package com.ss.android.dypay.utils

import java.security.MessageDigest

object SignUtils {
    @JvmStatic
    fun sign(text: String?): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.orEmpty().toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
