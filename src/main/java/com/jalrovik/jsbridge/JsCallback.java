/*
 * Pairs one call's callback id with its page manager and turns each answer into a script that
 * calls window.onJsCallback in the page, if the page defines it.
 */
package com.jalrovik.jsbridge;

import org.json.JSONObject;

/** Answers one JS API call: window.onJsCallback(callbackId, {code, msg, data}) in the page. */
public class JsCallback {
    private final FragmentWebManager manager;
    private final String callbackId;

    public JsCallback(FragmentWebManager manager, String callbackId) {
        this.manager = manager;
        this.callbackId = callbackId;
    }

    public FragmentWebManager getManager() { return manager; }

    public void callback(int code, String msg, Object data) {
        JSONObject answer = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so fail answers carry no data.
            answer.put("code", code).put("msg", msg).put("data", data);
        } catch (Exception ignored) {
        }
        // quote makes the id a JS string literal, so cb1 becomes "cb1".
        manager.callJs("javascript:window.onJsCallback&&window.onJsCallback(" + JSONObject.quote(callbackId) + "," + answer + ")");
    }

    public void success(Object data) { callback(0, "success", data); }
    public void fail(int code, String msg) { callback(code, msg, null); }
}
