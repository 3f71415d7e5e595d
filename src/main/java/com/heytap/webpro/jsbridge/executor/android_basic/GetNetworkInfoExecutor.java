/*
 * Answers the getNetworkInfo call with whether the device is connected and what network type it
 * has. handleJsApi wraps the work in a task for ThreadUtils.execute. That task calls
 * getNetworkInfo with the application context from WebProInit and reports either the data or the
 * error through the callback.
 */
package com.heytap.webpro.jsbridge.executor.android_basic;

import android.content.Context;

import androidx.annotation.Keep;

import track.annotations.TrackEvent2;

import com.heytap.webpro.jsapi.BaseJsApiExecutor;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.score.Score;

import org.json.JSONException;
import org.json.JSONObject;

import base.NetworkUtils;
import base.ThreadUtils;
import base.WebProInit;

@TrackEvent2(method = "getNetworkInfo", product = "vip")
@Score(score = 1)
@Keep
public class GetNetworkInfoExecutor extends BaseJsApiExecutor {
    /**
     * Builds the reply with the keys hasConnect and networkType, both taken from NetworkUtils; it
     * is protected, so a subclass can override it to change or extend the fields.
     */
    protected JSONObject getNetworkInfo(Context context) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("hasConnect", NetworkUtils.isConnected(context));
        data.put("networkType", NetworkUtils.getNetworkType(context));
        return data;
    }

    @Override
    protected void handleJsApi(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest, JsApiCallback jsApiCallback) {
        // Both the success and the failure replies are sent from inside the task given to
        // ThreadUtils.execute, not directly from handleJsApi.
        ThreadUtils.execute(() -> {
            try {
                JSONObject data = getNetworkInfo(WebProInit.getContext());
                this.invokeSuccess(jsApiCallback, data);
            } catch (Throwable t) {
                this.invokeFailed(jsApiCallback, t.getMessage());
            }
        });
    }
}
