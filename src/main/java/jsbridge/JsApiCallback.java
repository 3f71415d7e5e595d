package jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a JS API call. Every form ends in onResult with {"code", "msg", "data"}: code 0 is
 * success, any other code a failure.
 */
public interface JsApiCallback {

    int CODE_SUCCESS = 0;

    void onResult(JSONObject result);

    default void onSuccess() {
        onSuccess(null);
    }

    default void onSuccess(JSONObject data) {
        onResult(build(CODE_SUCCESS, "success", data));
    }

    default void success() {
        onSuccess(null);
    }

    default void success(JSONObject data) {
        onSuccess(data);
    }

    default void complete() {
        onSuccess(null);
    }

    default void onError(int code, String msg) {
        onResult(build(code, msg, null));
    }

    default void onError(int code, String msg, JSONObject data) {
        onResult(build(code, msg, data));
    }

    default void onFailure(int code, String msg) {
        onError(code, msg);
    }

    default void fail(int code, String msg) {
        onError(code, msg);
    }

    default void error(int code, String msg) {
        onError(code, msg);
    }

    static JSONObject build(int code, String msg, JSONObject data) {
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
