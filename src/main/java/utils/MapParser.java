package utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A flat map written as text; DEFAULT is a JSON object whose values are read as text. */
public final class MapParser {
    public enum Format {
        DEFAULT
    }

    private MapParser() {
    }

    public static Map<String, String> parse(String text, Format format) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject(text);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
