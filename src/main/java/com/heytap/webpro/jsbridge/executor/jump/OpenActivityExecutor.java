/*
 * Serves startActivity: it reads "action", "pkgName" and the "extra" object from the request,
 * passes them with the target's activity to JumpUtils.startActivity, then reports success.
 */
package com.heytap.webpro.jsbridge.executor.jump;

import androidx.annotation.Keep;

import track.annotations.TrackEvent2;

import com.heytap.webpro.jsapi.BaseJsApiExecutor;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.score.Score;

import util.JumpUtils;

import org.json.JSONException;
import org.json.JSONObject;

@TrackEvent2(method = "startActivity", product = "vip")
@Score(score = 1)
@Keep
public class OpenActivityExecutor extends BaseJsApiExecutor {
    @Override
    protected void handleJsApi(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest, JsApiCallback jsApiCallback) throws JSONException {
        String action = jsApiRequest.getString("action");
        String pkgName = jsApiRequest.getString("pkgName");
        // getJSONObject throws JSONException when "extra" is missing or is not an object, so the
        // request fails before any launch is attempted.
        JSONObject jsonObject = jsApiRequest.getParams().getJSONObject("extra");
        JumpUtils.startActivity(jsApiTarget.getActivity(), action, pkgName, jsonObject);
        // Success is sent as soon as startActivity returns, with no result from it checked.
        this.invokeSuccess(jsApiCallback);
    }
}
