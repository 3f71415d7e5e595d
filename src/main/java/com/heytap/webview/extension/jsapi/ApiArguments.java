package com.heytap.webview.extension.jsapi;

import org.json.JSONObject;

/**
 * Arguments of a common.* JS API call, the JSON object the page passed.
 */
public class ApiArguments {
    private final JSONObject json;

    public ApiArguments(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * The argument as text, or null when the page did not pass it.
     */
    public String getString(String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    public String getString(String key, String fallback) {
        String value = getString(key);
        return value == null ? fallback : value;
    }

    public String argument(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
