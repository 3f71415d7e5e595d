package luaapi;

import java.net.URLDecoder;
import java.net.URLEncoder;

/** URL encoding (UTF-8) for scripts; text that can't be coded gives null. */
public final class UrlCodec {
    private UrlCodec() {
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
