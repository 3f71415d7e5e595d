package fido2.client;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/** Maps an authenticator's JSON reply onto a message class; only a JSON object maps to one. */
public final class JsonMapper {
    public static <T> T fromJsonObject(JSONObject json, Class<T> type) {
        return new Gson().fromJson(json.toString(), type);
    }

    public static <T> T fromJsonArray(JSONArray json, Class<T> type) {
        return null;
    }

    public static <T> T fromValue(Object value, Class<T> type) {
        return null;
    }
}
