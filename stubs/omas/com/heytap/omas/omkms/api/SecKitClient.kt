// Stand-in for the OMKMS key-management SDK's client (com.heytap.omas, not served). The real client
// fetches its keys from a key server; this one derives the app's AES-256 key on the device as
// SHA-256("<appName>:<accessKey>") and does real AES-256-GCM with the JDK. A sealed message is
// Base64(NO_WRAP) of a 12-byte IV followed by the cipher text and its 16-byte tag, so the server
// stand-in opens it with the same key.
package com.heytap.omas.omkms.api

import android.content.Context
import android.util.Base64
import com.heytap.omas.omkms.data.InitParamSpec
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class SecKitClient {
    private var key: SecretKeySpec? = null

    fun init(context: Context, spec: InitParamSpec) {
        require(spec.appName.isNotEmpty()) { "appName is empty" }
        val material = String(spec.appName) + ":" + String(spec.accessKey ?: ByteArray(0))
        key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(material.toByteArray()), "AES")
    }

    fun encrypt(context: Context, data: ByteArray, algorithm: String, padding: String): ByteArray {
        val cipher = cipher(algorithm, padding)
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        cipher.init(Cipher.ENCRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encode(iv + cipher.doFinal(data), Base64.NO_WRAP)
    }

    fun decrypt(context: Context, data: ByteArray): ByteArray {
        val sealed = Base64.decode(data, Base64.NO_WRAP)
        if (sealed.size <= IV_LENGTH) throw GeneralSecurityException("message too short")
        val cipher = cipher("AES-256-GCM", "NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, sealed, 0, IV_LENGTH))
        return cipher.doFinal(sealed, IV_LENGTH, sealed.size - IV_LENGTH)
    }

    private fun requireKey() = key ?: throw IllegalStateException("SecKitClient is not initialized")

    private fun cipher(algorithm: String, padding: String): Cipher {
        if (!algorithm.startsWith("AES") || !algorithm.endsWith("GCM")) {
            throw GeneralSecurityException("unsupported algorithm $algorithm")
        }
        return Cipher.getInstance("AES/GCM/$padding")
    }

    private companion object {
        const val IV_LENGTH = 12
        const val TAG_BITS = 128
    }
}
