/*
 * Parses a page's bridge message, finds the JS API bean by method name, checks the page url
 * against the whitelist, and runs the method with the params and a JsCallback, on the main thread
 * when the bean asks for it. Lookup, permission and invocation failures report to
 * WebLibStatisticManager and answer -1, -2 and -3.
 */
package com.jalrovik.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalrovik.webview.statistic.WebLibStatisticManager;

import org.json.JSONObject;

/** Runs one JS API call of a page, {"method", "params", "callbackId"}, if the page's host may call it. */
public class JsCallJava {
    public static JsCallJava newInstance() { return new JsCallJava(); }

    public void call(String message, FragmentWebManager manager, String url) {
        final String name;
        final JSONObject params;
        final JsCallback callback;
        try {
            JSONObject call = new JSONObject(message);
            name = call.optString("method");
            // A missing or non-object params becomes {}, so the method always gets an object.
            params = call.optJSONObject("params") == null ? new JSONObject() : call.optJSONObject("params");
            callback = new JsCallback(manager, call.optString("callbackId"));
        } catch (Exception e) {
            // A message that is not JSON gets no answer, since there is no callback id yet.
            Log.w("JsCallJava", "not a bridge call: " + message);
            return;
        }
        final JSBridgeBean bean = JSIBindUtil.getInstance().findJSBridgeBean(name);
        if (bean == null) {
            new WebLibStatisticManager().onJSAPIMethodNoExit(url, name);
            callback.fail(-1, "method not found");
            return;
        }
        if (!JsCallMethodCheck.isInvokeNativeMethod(url, bean.getMethodId())) {
            new WebLibStatisticManager().onJSAPIAuthenticationFail(url, name, params.toString());
            callback.fail(-2, "no permission");
            return;
        }
        Runnable run = () -> {
            try {
                // A fresh instance of the declaring class serves each call; any exception,
                // including one thrown inside the method, answers -3.
                bean.getMethod().invoke(bean.getMethodClass().newInstance(), params, callback);
            } catch (Exception e) {
                new WebLibStatisticManager().onJSAPIMethodCallFail(url, name, params.toString(), String.valueOf(e));
                callback.fail(-3, String.valueOf(e));
            }
        };
        // Calls already on the main thread, or beans not asking for it, run at once on the calling
        // thread.
        if (bean.isMainThread() && Looper.myLooper() != Looper.getMainLooper()) new Handler(Looper.getMainLooper()).post(run);
        else run.run();
    }
}
