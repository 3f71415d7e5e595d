/*
 * Answers the getVisibleInfo JS API by passing the fragment's visible-info value through
 * invokeSuccess. The fragment builds the value, and this class adds nothing to it.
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

/**
 * 获取页面可见信息的Executor
 */
@Keep
@TrackEvent2(method = "getVisibleInfo", product = "vip")
@Score(score = 0)
public class GetVisibleInfoExecutor extends BaseJsApiExecutor {

    @Override
    protected void handleJsApi(JsApiTarget target, JsApiRequest request, JsApiCallback callback) throws NotImplementException, ParamException, JSONException {
        // Only a FenneVexFragment target can answer. Other targets go to the base handler.
        if (target instanceof FenneVexFragment) {
            FenneVexFragment fragment = (FenneVexFragment) target;
            // The value from getVisibleInfo is passed on unchanged, so its format is set entirely
            // by the fragment.
            invokeSuccess(callback, fragment.getVisibleInfo());
        } else {
            super.handleJsApi(target, request, callback);
        }
    }
}
