package payserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend (stubs/server): the body encryption of {@code application/encrypted-json} bodies, as
 * the app's key-management client does it ("AES-256-GCM", "NoPadding"): Base64 of a 12-byte IV followed by
 * the cipher text and tag; the key is SHA-256 of the seed (the KMS config's appName and accessKey).
 */
public final class WireCipher {
    public static final String DEFAULT_KEY_SEED = "pay-gateway-client:YOUR_ACCESS_KEY";

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public WireCipher(String seed) {
        try {
            byte[] k = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(k, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws {@link ApiError} when the text is not a body encrypted with this key. */
    public String decrypt(String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "body decrypt failed");
        }
    }
}
