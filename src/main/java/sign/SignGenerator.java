package sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The sign header of the patch server's requests: hex SHA-256 of key, secret and time. */
public final class SignGenerator {
    private SignGenerator() {
    }

    public static String generate(String sdkKey, String sdkSecret, long time) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((sdkKey + sdkSecret + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
