// Stand-in for the Andes crypto SDK's key service (com.andes.crypto, not served). The real service
// keeps its keys in a key server; this one seals with the public key it is given, using the JDK's
// RSA/ECB/PKCS1Padding. Only encryption is possible: no private key is held on the device.
package com.andes.crypto.scheme

import android.util.Base64
import com.andes.crypto.entity.ConfigureEntity
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class ServiceBasedKMS(private val config: ConfigureEntity) {
    fun newEngineTransCipher(mode: Int, aad: ByteArray?, input: InputStream, streaming: Boolean): InputStream? {
        if (mode != Cipher.ENCRYPT_MODE) throw GeneralSecurityException("only encryption is supported")
        val encoded = Base64.decode(config.publicKey ?: throw GeneralSecurityException("no public key"), Base64.DEFAULT)
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(encoded))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return ByteArrayInputStream(cipher.doFinal(input.readBytes()))
    }
}
