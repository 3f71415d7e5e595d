/*
 * Serves operateClipboard, where the request's "type" parameter chooses the action. "set" copies
 * the "content" parameter to the clipboard and echoes it back under "content". "get" throws
 * NotImplementException, and any other value throws ParamException; both propagate out of
 * handleJsApi.
 */
package com.heytap.webpro.jsbridge.executor.android_basic;

import androidx.annotation.Keep;

import track.annotations.TrackEvent2;

import com.heytap.webpro.common.exception.NotImplementException;
import com.heytap.webpro.common.exception.ParamException;
import com.heytap.webpro.jsapi.BaseJsApiExecutor;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.score.Score;

import util.ClipboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

@TrackEvent2(method = "operateClipboard", product = "vip")
@Score(score = 30)
@Keep
public class OperateClipboardExecutor extends BaseJsApiExecutor {
    @Override
    protected void handleJsApi(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest, JsApiCallback jsApiCallback) throws NotImplementException, ParamException, JSONException {
        JSONObject params = jsApiRequest.getParams();
        // org.json getString throws JSONException when "type" is absent, so such a request never
        // reaches the branches below.
        String type = params.getString("type");
        // The match is case-sensitive, so a type of "SET" falls through to the ParamException
        // branch.
        if ("set".equals(type)) {
            String content = params.getString("content");
            ClipboardUtils.copyToClipboard(jsApiTarget.getActivity(), content);
            JSONObject data = new JSONObject();
            data.put("content", content);
            this.invokeSuccess(jsApiCallback, data);
        } else if ("get".equals(type)) {
            throw new NotImplementException("get not implement");
        } else {
            throw new ParamException("param type is error");
        }
    }
}
