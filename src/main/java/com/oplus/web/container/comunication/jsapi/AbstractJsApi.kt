package com.oplus.web.container.comunication.jsapi

import com.oplus.web.container.safe.HostWhitelist
import com.oplus.web.container.safe.model.HostSecurityLevel
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

/**
 * A JS API that the app hands to a web container (WebContainerRouter.addInterceptor): it answers
 * the calls of product.method that reach the container's executor of that name.
 */
abstract class AbstractJsApi(val product: String, val method: String) {

    /**
     * Answers the call; false when this API does not handle it.
     */
    open fun handle(request: JsApiRequest, params: JsApiParams, callback: JsApiCallback): Boolean = false

    /**
     * Level of the host of the page that made the call.
     */
    protected fun getSecurityLevel(request: JsApiRequest): HostSecurityLevel =
        request.activity?.let { HostWhitelist.levelOf(it, request.pageUrl) } ?: HostSecurityLevel.NONE

    protected fun callbackSuccess(callback: JsApiCallback?, data: JSONObject?) {
        callback?.onSuccess(data)
    }

    protected fun invokeSuccess(callback: JsApiCallback?, data: JSONObject?) {
        callback?.onSuccess(data)
    }

    protected fun callbackFailure(callback: JsApiCallback?, code: Int, msg: String?) {
        callback?.onError(code, msg)
    }

    protected fun notifyError(callback: JsApiCallback?, code: Int, msg: String?) {
        callback?.onError(code, msg)
    }

    protected fun notifyFailure(callback: JsApiCallback?, code: Int, msg: String?) {
        callback?.onError(code, msg)
    }

    protected fun invokeFailure(callback: JsApiCallback?) {
        callback?.onError(JsApiRegistry.CODE_FAILED, "failed")
    }
}
