package jsbridge;

import org.json.JSONObject;

/**
 * Arguments of a JS API call, the JSON object the page passed.
 */
public class JsApiParams {

    private final JSONObject params;

    public JsApiParams(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    public JSONObject getParams() {
        return params;
    }

    public JSONObject toJSONObject() {
        return params;
    }

    public JSONObject asJson() {
        return params;
    }

    public JSONObject toJson() {
        return params;
    }

    /**
     * The argument as text, or null when the page did not pass it.
     */
    public String getString(String key) {
        return params.has(key) && !params.isNull(key) ? params.optString(key) : null;
    }

    public String getParam(String key) {
        return getString(key);
    }

    public String argument(String key) {
        return getString(key);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
