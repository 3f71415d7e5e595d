package com.oplus.web.container.comunication.jsapi

import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

/**
 * A JS API declared with @JsApi(method, product) and @HostSecurity(level), registered in
 * [JsApiRegistry]. By default it hands the call to the API of the same name that the app gave the
 * container (an [AbstractJsApi]); subclasses that answer themselves override handleJsApi.
 */
open class BaseJsApiExecutor {

    internal var appApi: AbstractJsApi? = null

    open fun handleJsApi(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        val api = appApi
        if (request == null || params == null || callback == null || api == null || !api.handle(request, params, callback)) {
            callback?.onError(JsApiRegistry.CODE_NOT_IMPLEMENTED, "not implemented")
        }
    }

    protected fun invokeSuccess(callback: JsApiCallback?) {
        callback?.onSuccess()
    }
}
