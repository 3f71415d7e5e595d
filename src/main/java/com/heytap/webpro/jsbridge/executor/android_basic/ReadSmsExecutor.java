/*
 * Serves onStartSmsCode by listening for an incoming SMS code and passing it back to the page.
 * Each request is keyed by the target's hash code. Any listener already registered under that key
 * is cancelled, a new one is started with the expected code length, and it is cancelled again once
 * it reports. A lifecycle observer on the activity releases the SmsCodeHelper when the activity is
 * destroyed.
 */
package com.heytap.webpro.jsbridge.executor.android_basic;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.LifecycleOwner;

import track.annotations.TrackEvent2;

import com.heytap.webpro.jsapi.BaseJsApiExecutor;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.score.Score;
import com.heytap.webpro.utils.BaseLifecycleObserver;
import com.heytap.webpro.utils.SmsCodeHelper;

import org.json.JSONException;
import org.json.JSONObject;

import support.FeatureFlags;

@TrackEvent2(method = "onStartSmsCode", product = "vip")
@Score(score = 80, permissionType = 4)
/**
 * 监听并读取短信验证码。
 */
@Keep
public final class ReadSmsExecutor extends BaseJsApiExecutor {
    @Override
    protected void handleJsApi(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest, JsApiCallback jsApiCallback) {
        if (jsApiTarget == null) {
            this.invokeFailed(jsApiCallback);
            return;
        }

        // codeLength defaults to 6 when the request omits it, and it is handed to the helper as
        // the expected code length.
        int codeLength = jsApiRequest.getInt("codeLength", 6);
        // Because the id is the target's hash code, a repeated call from the same target cancels
        // and replaces its earlier listener rather than adding another.
        int requestId = jsApiTarget.hashCode();
        SmsCodeHelper smsCodeHelper = SmsCodeHelper.getInstance(jsApiTarget.getActivity());
        //取消
        smsCodeHelper.cancel(requestId);
        smsCodeHelper.startListening(requestId, codeLength, (id, message) -> {
            // An empty message, or a report carrying an id other than requestId, is answered as a
            // failure; every path through this callback then cancels the listener for requestId.
            if (TextUtils.isEmpty(message) || requestId != id) {
                this.invokeFailed(jsApiCallback);
                smsCodeHelper.cancel(requestId);
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("smsCode", message);
                this.invokeSuccess(jsApiCallback, data);
            } catch (JSONException e) {
                FeatureFlags.error(ReadSmsExecutor.class.getSimpleName(), e);
                this.invokeFailed(jsApiCallback);
            } finally {
                // Cancelling in finally removes the listener even when building the reply throws,
                // so the listener never stays registered after it has answered.
                smsCodeHelper.cancel(requestId);
            }
        });
        // Registering the observer ties the helper's release to the activity's destruction, so it
        // is released even if no SMS ever arrives.
        jsApiTarget.getActivity().getLifecycle().a(new SmsHelperLifecycleObserver(smsCodeHelper));
    }

    private static class SmsHelperLifecycleObserver extends BaseLifecycleObserver {

        private SmsCodeHelper smsCodeHelper;

        public SmsHelperLifecycleObserver(SmsCodeHelper smsCodeHelper) {
            this.smsCodeHelper = smsCodeHelper;
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            FeatureFlags.info("SmsHelperLifecycleObserver", "onDestroy smsCodeHelper is %s", smsCodeHelper);
            // Nulling the field after release makes any later onDestroy call a no-op and drops the
            // reference to the helper.
            if (smsCodeHelper != null) {
                smsCodeHelper.release();
                smsCodeHelper = null;
            }
        }
    }
}
