/*
 * Encrypts a string with an RSA public key supplied as encoded text, and returns the ciphertext
 * re-encoded through EncodingHelper, or null on any failure. encryptWithPublicKey decodes the key
 * string, parses it as an X.509 SubjectPublicKeyInfo structure, then encrypts the message bytes
 * with PKCS#1 v1.5 padding.
 */
package com.nearme.common.util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
    private static byte[] encrypt(PublicKey publicKey, byte[] plainTextData) {
        Cipher cipher = null;
        try {
            // PKCS#1 v1.5 caps one block at the key size in bytes minus 11, so a 2048-bit key
            // accepts at most 245 message bytes; longer input fails and yields null.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(plainTextData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptWithPublicKey(String message, String pkStr) {
        byte[] bmessage = null;
        try {
            // The message bytes use the platform default charset.
            bmessage = encrypt(parsePublicKey(EncodingHelper.decode(pkStr)), message.getBytes());
            return EncodingHelper.encode(bmessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PublicKey parsePublicKey(byte[] pk) {
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pk);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }


}
