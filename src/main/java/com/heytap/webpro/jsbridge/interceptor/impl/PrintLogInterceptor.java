/*
 * Writes a web page's "log" text through FeatureFlags.i, tagged with this class's simple name, and
 * then reports success to the callback. The constructor passes "vip" and "printLog" to the base
 * interceptor.
 */
package com.heytap.webpro.jsbridge.interceptor.impl;

import android.text.TextUtils;

import com.heytap.webpro.common.exception.ParamException;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.jsbridge.interceptor.BaseInterceptor;

import log.FeatureFlags;

public class PrintLogInterceptor extends BaseInterceptor {

    public PrintLogInterceptor() {
        super("vip", "printLog");
    }

    @Override
    public boolean intercept(JsApiTarget target, JsApiRequest request, JsApiCallback callback) throws ParamException {
        // A missing "log" becomes "", so both a missing and an empty value raise ParamException
        // before anything is printed or the callback is answered.
        String log = request.optString("log", "");
        if (TextUtils.isEmpty(log)) {
            throw new ParamException("param log is empty");
        }
        printLog(log);
        onSuccess(callback);
        return true;
    }

    public void printLog(String message) {
        FeatureFlags.i(PrintLogInterceptor.class.getSimpleName(), message);
    }
}
