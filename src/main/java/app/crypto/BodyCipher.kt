package app.crypto

/**
 * The body cipher of [RequestEncryptor]: request and response bodies go through the KMS client
 * ([KmsCrypto]). A null answer means the body could not be encrypted or decrypted.
 */
object BodyCipher {

    /** [host] names the call in failure reports. */
    @JvmStatic
    fun encrypt(text: String?, host: String, countryCode: String?): String? {
        if (text == null) return null
        return KmsCrypto.encryptContent(text, host, countryCode)
    }

    /** [secretKey] (the public business key) is not needed by the KMS client, which holds its own key. */
    @JvmStatic
    fun decrypt(text: String, countryCode: String?, secretKey: String?): String? =
        KmsCrypto.decryptContent(text.toByteArray(), "", countryCode)
}
