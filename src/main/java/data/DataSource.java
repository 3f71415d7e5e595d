package data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import engine.AttributeValue;

/**
 * Data a layout is loaded with ("data@key" in an attribute). An indexed value reads the key's value
 * as a JSON array: the entry at keyIndex, then its field entityId when the entry is an object.
 */
public class DataSource {
    private final Map<String, AttributeValue> values = new ConcurrentHashMap<>();

    public DataSource(Map<String, AttributeValue> initial) {
        if (initial != null) {
            values.putAll(initial);
        }
    }

    public AttributeValue getValue(String key) {
        AttributeValue value = values.get(key);
        return value == null ? new AttributeValue() : value;
    }

    public AttributeValue getIndexedValue(String key, String keyIndex, String entityId) {
        try {
            Object item = new JSONArray(getValue(key).getString()).opt(Integer.parseInt(keyIndex));
            return new AttributeValue(item instanceof JSONObject ? ((JSONObject) item).opt(entityId) : item);
        } catch (Exception e) {
            return new AttributeValue();
        }
    }
}
