package payserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in backend (stubs/server): checks a request's {@code sign} as the app's SignedRequest makes it:
 * every field but {@code sign} (and the endpoint's unsigned fields), sorted by name, as
 * {@code name=value} joined by {@code &}, then {@code &key=<secret of appKey>}; the digest is MD5, hex.
 */
public final class SignCheck {
    private static final Map<String, String> SECRETS = Map.of("YOUR_APP_KEY", "YOUR_SIGN_SECRET");

    private SignCheck() {
    }

    static void verify(JsonObject body, String[] unsigned) {
        String sign = body.get("sign").getAsString();
        JsonElement appKey = body.get("appKey");
        String secret = appKey == null ? null : SECRETS.get(appKey.getAsString());
        if (secret == null) {
            throw new ApiError(ApiError.SIGN_INVALID, "unknown appKey");
        }
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().equals("sign") || v.isJsonNull()
                    || (unsigned != null && Arrays.asList(unsigned).contains(e.getKey()))) {
                continue;
            }
            fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : PayServer.GSON.toJson(v));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(secret);
        if (!md5(sb.toString()).equalsIgnoreCase(sign)) {
            throw new ApiError(ApiError.SIGN_INVALID, "sign mismatch");
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
