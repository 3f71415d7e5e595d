package com.nearme.common.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A simplified AES crypto implementation.
 */
public class AesCipher {

    /**
     * Charset used when no charset is given, by encryptString and decryptCtr.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    static {
        Mode defaultMode = Mode.ECB;
    }

    /**
     * Cipher model.
     */
    public static enum Mode {
        /**
         * Each name goes verbatim into the "AES/<mode>/<padding>" transformation string, so the
         * constants must match mode names the Cipher provider accepts.
         */
        CBC, CFB, CTR, ECB, GCM, OFB
    }

    /**
     * Handles decryption.
     */
    public static class Decryptor {

        /**
         * Decodes the input and decrypts it using AES specification.
         *
         * @param decodedInputBytes encoded bytes to decode and decrypt
         * @param password the key.
         * @param is256 if true, derive the key with PBKDF2, otherwise use the password bytes as the key.
         * @param mode The mode of transformation such as "CBC" or "CTR".
         * @param keyOrIv the initialization vector, also used as the salt when deriving the key.
         * @param padding the padding method.
         * @param charset passed on to the decrypting helpers.
         * @return the decrypted bytes from the input bytes.
         * @throws IllegalArgumentException if a mode other than ECB is used without an iv
         */
        public byte[] decrypt(final byte[] decodedInputBytes, final String password,
                final boolean is256, final Mode mode, String keyOrIv, final String padding,
                Charset charset) throws InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

            // The key is derived before the mode is checked, so with is256 a null keyOrIv fails
            // here as the salt, before the iv check below can report it.
            final SecretKey key = deriveKey(password, keyOrIv, is256);
            // For example Mode.CTR with "NoPadding" gives "AES/CTR/NoPadding".
            String transformation = String.format("%s/%s/%s", "AES", mode.name(), padding);
            final byte[] decrypted;
            // ECB takes no IV, so here keyOrIv is only used as the salt when is256 is set.
            if (Mode.ECB.equals(mode)) {
                // The input is in ByteCodec's encoded form and is decoded before decryption,
                // mirroring the encoding the Encryptor applies to its output.
                decrypted = decryptRaw(ByteCodec.getDecoder().decode(decodedInputBytes), key,
                        transformation, charset);
            } else {
                // TextUtils.isEmpty rejects both null and "".
                if (TextUtils.isEmpty(keyOrIv)) {
                    throw new IllegalArgumentException(String.format(
                            "%s decrypt model iv can not be null!!", mode.name()));
                }
                // The IV is the raw bytes of keyOrIv. For block modes such as CBC or CTR the
                // cipher needs exactly 16 of them, or init throws
                // InvalidAlgorithmParameterException.
                decrypted = decryptWithIv(ByteCodec.getDecoder().decode(decodedInputBytes), key,
                        transformation, keyOrIv, charset);
            }

            return decrypted;
        }

        /**
         * Counterpart of Encryptor.encryptCtr. It takes that method's encoded output and uses the
         * 32-character password directly as the key.
         */
        public byte[] decryptCtr(byte[] inputBytes, final String password, final String iv)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // length() counts chars, not bytes. 32 single-byte chars give a 32-byte AES-256 key,
            // while non-ASCII chars encode to more bytes and the cipher rejects the key.
            if (TextUtils.isEmpty(password) || password.length() != 32) {
                throw new IllegalArgumentException("Wrong key length: must be 32 bytes long");
            }
            // CTR acts as a stream mode, so NoPadding accepts input of any length.
            return decrypt(inputBytes, password, false, Mode.CTR, iv, "NoPadding", UTF8_CHARSET);
        }

        private byte[] decryptRaw(byte[] decodedInputBytes, SecretKey key, String transformation,
                Charset charset) throws InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            final Cipher cipher = Cipher.getInstance(transformation);
            // No IV is passed, so this path only suits modes that need none, which here is ECB.
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(decodedInputBytes);
        }

        private byte[] decryptWithIv(byte[] decodedInputBytes, SecretKey key,
                String transformation, String keyOrIv, Charset charset)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException {
            // getBytes() uses the platform default charset, while deriveKey encodes the salt as
            // UTF-8. For ASCII ivs both give the same bytes.
            final IvParameterSpec iv = new IvParameterSpec(keyOrIv.getBytes());
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(decodedInputBytes);
        }
    }

    /**
     * Handles encryption.
     */
    public static class Encryptor {

        /**
         * Encrypts the plainText with PKCS5 padding, defaults to UTF-8 Charset.
         *
         * @param plainText what to encrypt.
         * @param password the key.
         * @param is256 if true, derive the key with PBKDF2, otherwise use the password bytes as the key.
         * @param mode The mode of transformation such as "CBC" or "CTR".
         * @param keyOrIv the initialization vector, also used as the salt when deriving the key.
         * @return the encoded encrypted bytes from the input String.
         * @throws IllegalArgumentException if a mode other than ECB is used without an iv
         */
        public String encryptString(final String plainText, final String password,
                final boolean is256, final Mode mode, String keyOrIv)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // Defaults to UTF-8 and PKCS5Padding.
            return encryptStringWithCharset(plainText, password, is256, mode, keyOrIv, UTF8_CHARSET);
        }

        public String encryptStringWithCharset(final String plainText, final String password,
                final boolean is256, final Mode mode, String keyOrIv, Charset charset)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            return encryptText(plainText, password, is256, mode, keyOrIv, "PKCS5Padding", charset);
        }

        /**
         * Encrypts the plainText using AES specification.
         *
         * @param plainText what to encrypt.
         * @param password the key.
         * @param is256 if true, derive the key with PBKDF2, otherwise use the password bytes as the key.
         * @param mode The mode of transformation such as "CBC" or "CTR".
         * @param keyOrIv the initialization vector, also used as the salt when deriving the key.
         * @param padding the padding method.
         * @param charset the input String's charset.
         * @return the encoded encrypted bytes from the input String.
         * @throws IllegalArgumentException if a mode other than ECB is used without an iv
         */
        public String encryptText(final String plainText, final String password,
                final boolean is256, final Mode mode, String keyOrIv, String padding,
                Charset charset) throws InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

            final SecretKey key = deriveKey(password, keyOrIv, is256);
            final String encoded;
            String transformation = String.format("%s/%s/%s", "AES", mode.name(), padding);
            if (Mode.ECB.equals(mode)) {
                // The result is the encoded ciphertext as a String.
                encoded = encryptEcbToString(plainText.getBytes(charset), key, transformation);
            } else {
                // Only null is rejected here, whereas encryptBytes and decrypt also reject an
                // empty iv.
                if (keyOrIv == null) {
                    throw new IllegalArgumentException(String.format(
                            "%s encrypt model iv can not be null!!", mode.name()));
                }
                // Despite its name, this helper serves every mode other than ECB. The mode comes
                // only from the transformation string.
                encoded = encryptCbcToString(plainText.getBytes(charset), key, transformation,
                        keyOrIv);
            }
            return encoded;
        }

        /**
         * Encrypts using AES specification.
         *
         * @param data bytes to encrypt
         * @param password the key.
         * @param is256 if true, derive the key with PBKDF2, otherwise use the password bytes as the key.
         * @param mode The mode of transformation such as "CBC" or "CTR".
         * @param keyOrIv the initialization vector, also used as the salt when deriving the key.
         * @param padding the padding method.
         * @return the encoded encrypted bytes from the input bytes.
         * @throws IllegalArgumentException if a mode other than ECB is used without an iv
         */
        public byte[] encryptBytes(final byte[] data, final String password, final boolean is256,
                final Mode mode, String keyOrIv, String padding)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // As in encryptText, with is256 a null keyOrIv fails here as the salt, before the iv
            // check.
            final SecretKey key = deriveKey(password, keyOrIv, is256);
            final byte[] encoded;
            String transformation = String.format("%s/%s/%s", "AES", mode.name(), padding);
            if (Mode.ECB.equals(mode)) {
                // Returns encoded bytes, not raw ciphertext.
                encoded = encryptEcbToBytes(data, key, transformation);
            } else {
                if (TextUtils.isEmpty(keyOrIv)) {
                    throw new IllegalArgumentException(String.format(
                            "%s encrypt model iv can not be null!!", mode.name()));
                }
                encoded = encryptCbcToBytes(data, key, transformation, keyOrIv);
            }
            return encoded;
        }

        /**
         * The output is encoded, matching what decryptCtr decodes, so the two round-trip with the
         * same password and iv.
         */
        public byte[] encryptCtr(final byte[] inputBytes, final String password, final String iv)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // Same 32-character rule as decryptCtr, because the password is used unchanged as the
            // key bytes.
            if (TextUtils.isEmpty(password) || password.length() != 32) {
                throw new IllegalArgumentException("Wrong key length: must be 32 bytes long");
            }
            return encryptBytes(inputBytes, password, false, Mode.CTR, iv, "NoPadding");
        }

        /**
         * Encrypt the input using the cipher.
         *
         * @param inputBytes bytes representing input chars.
         * @param key the key which was probably derived from a string password.
         * @param transformation the cipher transformation.
         * @param keyOrIv the initialization vector.
         * @return the encoded encrypted bytes.
         */
        private byte[] encryptCbcToBytes(final byte[] inputBytes, final SecretKey key,
                final String transformation, final String keyOrIv)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException {
            final IvParameterSpec iv = new IvParameterSpec(keyOrIv.getBytes());
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            final byte[] encrypted = cipher.doFinal(inputBytes);
            // Encoded so the result matches the input form expected by Decryptor.decrypt.
            return ByteCodec.getEncoder().encode(encrypted);
        }

        /**
         * Encrypt the input using the cipher
         *
         * @param inputBytes plain text chars to encrypt
         * @param key the key which was probably derived from a string password
         * @param transformation the cipher transformation.
         * @param keyOrIv the initialization vector.
         * @return the encrypted bytes encoded as a String
         */
        private String encryptCbcToString(final byte[] inputBytes, final SecretKey key,
                final String transformation, final String keyOrIv)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException {

            final IvParameterSpec iv = new IvParameterSpec(keyOrIv.getBytes());
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            final byte[] encrypted = cipher.doFinal(inputBytes);
            return ByteCodec.getEncoder().encodeToString(encrypted);
        }

        private String encryptEcbToString(final byte[] inputBytes, final SecretKey key,
                final String transformation) throws InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] encrypted = cipher.doFinal(inputBytes);
            return ByteCodec.getEncoder().encodeToString(encrypted);
        }

        private byte[] encryptEcbToBytes(final byte[] inputBytes, final SecretKey key,
                final String transformation) throws InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] encrypted = cipher.doFinal(inputBytes);
            return ByteCodec.getEncoder().encode(encrypted);
        }
    }

    /**
     * The shared instances are created on the first getEncryptor or getDecryptor call, and JVM
     * class initialization makes that happen once even across threads. Sharing works because
     * Encryptor and Decryptor hold no fields.
     */
    private static class Holder {
        private static final Encryptor ENCRYPTOR = new Encryptor();
        private static final Decryptor DECRYPTOR = new Decryptor();
    }

    /**
     * Derives a Secret Key object from the user's password.
     *
     * @param password chars
     * @param keyOrIv the salt used when deriving the key.
     * @param is256 if true, derive the key with PBKDF2, otherwise use the password bytes as the key.
     * @return secret key spec
     */
    public static SecretKey deriveKey(String password, String keyOrIv, boolean is256)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // With is256 the key size does not depend on password length. Both password and keyOrIv
        // must be non-null here.
        if (is256) {
            // Derive the key, using iv as the salt and 1024 iterations, a low count that
            // the other side's derivation must share to read the same ciphertext.
            final char[] passwordChars = password.toCharArray();
            final byte[] saltBytes = keyOrIv.getBytes(StandardCharsets.UTF_8);
            final SecretKeyFactory factory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
            final PBEKeySpec pbKeySpec = new PBEKeySpec(passwordChars,
                    saltBytes, 1024, 256);
            final SecretKey secretKey = factory.generateSecret(pbKeySpec);
            final byte[] keyBytes = secretKey.getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } else {
            // The password bytes, in the platform default charset, are the key as-is. They must
            // total 16, 24 or 32 bytes or cipher init throws InvalidKeyException. An empty
            // password makes SecretKeySpec throw IllegalArgumentException.
            return new SecretKeySpec(password.getBytes(), "AES");
        }
    }

    public static Encryptor getEncryptor() {
        return Holder.ENCRYPTOR;
    }

    public static Decryptor getDecryptor() {
        return Holder.DECRYPTOR;
    }
}
