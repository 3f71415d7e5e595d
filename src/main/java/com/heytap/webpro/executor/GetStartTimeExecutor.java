/*
 * Answers the getStartTime JS API with a JSON object that has one key, getStartTime, holding the
 * fragment's start time as a long. The class carries @Keep, tracking and score annotations.
 */
package com.heytap.webpro.executor;

import androidx.annotation.Keep;

import track.annotations.TrackEvent2;

import com.heytap.webpro.common.exception.NotImplementException;
import com.heytap.webpro.common.exception.ParamException;
import com.heytap.webpro.core.FenneVexFragment;
import com.heytap.webpro.jsapi.BaseJsApiExecutor;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.score.Score;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@TrackEvent2(method = "getStartTime", product = "vip")
@Score(score = 50)
public class GetStartTimeExecutor extends BaseJsApiExecutor {

    @Override
    protected void handleJsApi(JsApiTarget target, JsApiRequest request, JsApiCallback callback) throws NotImplementException, ParamException, JSONException {
        // Only a FenneVexFragment target can answer. Any other target falls back to the base
        // handler.
        if (target instanceof FenneVexFragment) {
            FenneVexFragment fragment = (FenneVexFragment) target;
            JSONObject resultJson = new JSONObject();
            long startTime = fragment.getStartTime();
            // The key matches the API name, so a start time of 1000 gives {"getStartTime":1000}.
            resultJson.put("getStartTime", startTime);
            // A JSONException from put would propagate before the callback is reached, as the
            // throws clause allows.
            callback.success(resultJson);
        } else {
            super.handleJsApi(target, request, callback);
        }
    }
}
