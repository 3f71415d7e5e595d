package com.heytap.webview.extension.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a common.* JS API call: {"code": 0, "data"} on success, {"code", "msg"} on error.
 */
public abstract class ApiCallback {

    protected abstract void onResult(JSONObject result);

    public void success() {
        success(null);
    }

    public void success(JSONObject data) {
        onResult(build(0, "success", data));
    }

    public void error(int code, String msg) {
        onResult(build(code, msg, null));
    }

    private static JSONObject build(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg == null ? "" : msg);
            if (data != null) {
                result.put("data", data);
            }
        } catch (JSONException ignored) {
            // keys are plain strings, put cannot fail
        }
        return result;
    }
}
