/*
 * Shows a short toast containing the request's "content" string and then reports success to the
 * bridge callback. The constructor passes "vip" and "makeToast" to the base interceptor.
 */
package com.heytap.webpro.jsbridge.interceptor.impl;

import android.content.Context;
import android.widget.Toast;

import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.jsbridge.interceptor.BaseInterceptor;

public class MakeToastInterceptor extends BaseInterceptor {
    public MakeToastInterceptor() {super("vip", "makeToast");}

    @Override
    public boolean intercept(JsApiTarget target, JsApiRequest request, JsApiCallback callback) {
        String content = request.getString("content");
        // The toast is built from the activity's application context rather than from the activity
        // itself.
        makeToast(target.getActivity().getApplicationContext(), content);
        onSuccess(callback);
        return true;
    }

    public void makeToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
