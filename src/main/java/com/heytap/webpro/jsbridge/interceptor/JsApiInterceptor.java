/*
 * Declares a hook bound to one jsapi product and one method, which its two getters name, that
 * receives a request's target, request and callback through intercept.
 */
package com.heytap.webpro.jsbridge.interceptor;

import com.heytap.webpro.common.exception.NotGrantException;
import com.heytap.webpro.common.exception.NotImplementException;
import com.heytap.webpro.common.exception.ParamException;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;

import org.json.JSONException;

public interface JsApiInterceptor {
    /**
     * 处理的jsapi产品名
     */
    String getJsApiProduct();

    /**
     * 处理的jsapi方法名
     */
    String getJsApiMethod();

    /**
     * intercept returns a boolean and may throw the same permission, not-implemented, parameter
     * and JSON errors that an executor's handleJsApi can throw.
     */
    boolean intercept(JsApiTarget jsApiTarget, JsApiRequest jsApiRequest,
                      JsApiCallback jsApiCallback) throws NotGrantException, NotImplementException, ParamException, JSONException;
}
