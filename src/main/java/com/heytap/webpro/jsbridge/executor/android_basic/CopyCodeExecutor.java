/*
 * Handles the page's copyCode call: it reads the "code" string from the request, puts it on the
 * clipboard through the target's activity, and replies with success, echoing the same text under
 * "content".
 */
package com.heytap.webpro.jsbridge.executor.android_basic;

import androidx.annotation.Keep;

import track.annotations.TrackEvent2;

import com.heytap.webpro.jsapi.BaseJsApiExecutor;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.score.Score;

import util.ClipboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

@TrackEvent2(method = "copyCode", product = "vip")
@Score(score = 30)
@Keep
public class CopyCodeExecutor extends BaseJsApiExecutor {
    @Override
    protected void handleJsApi(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest, JsApiCallback jsApiCallback) throws JSONException {
        String code = jsApiRequest.getString("code");
        // The copy runs before the reply is built, so success is only sent after the clipboard
        // call has returned; a JSONException from reading "code" or filling data propagates out of
        // handleJsApi.
        ClipboardUtils.copyToClipboard(jsApiTarget.getActivity(), code);
        JSONObject data = new JSONObject();
        data.put("content", code);
        this.invokeSuccess(jsApiCallback, data);
    }
}
