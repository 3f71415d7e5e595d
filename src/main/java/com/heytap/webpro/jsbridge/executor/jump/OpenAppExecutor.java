/*
 * Serves openApp by asking JumpUtils to open the app named by the "pkgName" parameter from the
 * target's activity.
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

@TrackEvent2(method = "openApp", product = "vip")
@Score(score = 1)
@Keep
public class OpenAppExecutor extends BaseJsApiExecutor {
    @Override
    protected void handleJsApi(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest, JsApiCallback jsApiCallback) {
        String pkgName = jsApiRequest.getString("pkgName");
        boolean result = JumpUtils.openApp(jsApiTarget.getActivity(), pkgName);
        // The boolean from openApp chooses the reply: true gives success, and false gives a
        // failure with the message "jump fail".
        if (result) this.invokeSuccess(jsApiCallback);
        else this.invokeFailed(jsApiCallback, "jump fail");
    }
}
