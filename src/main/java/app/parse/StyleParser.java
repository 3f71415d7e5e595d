package app.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Lists ("a,b,c") and maps ("k=v;k=v") written in an attribute; blanks around items are dropped. */
public final class StyleParser {
    private StyleParser() {
    }

    public static List<String> parseList(String value) {
        List<String> list = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /** An entry without '=' is dropped. */
    public static Map<String, String> parseMap(String value) {
        Map<String, String> map = new ConcurrentHashMap<>();
        for (String entry : value.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
