/*
 * Answers vip.getToken from the LiveData that subclasses return, observed for as long as the
 * requesting page's lifecycle lasts. Only the first emitted result is sent back to the page. A
 * request that is not a LifecycleOwner gets false, which BaseJsApiExecutor turns into a
 * not-implemented error.
 */
package com.oplus.web.container.jsbridge.account

import account.AccountQueryResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.oplus.web.container.comunication.jsapi.AbstractJsApi
import com.oplus.web.container.comunication.jsapi.JsApiRegistry
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONObject

/**
 * The app's answer to vip.getToken: the user entity JSON from [getUserEntity], once.
 */
abstract class BaseUserEntityExecutor : AbstractJsApi("vip", "getToken") {

    /**
     * The context is the request's activity, so it can be null.
     */
    abstract fun getUserEntity(context: Context?): LiveData<AccountQueryResult<JSONObject?>>

    override fun handle(request: JsApiRequest, params: JsApiParams, callback: JsApiCallback): Boolean {
        val owner = request as? LifecycleOwner ?: return false
        val entity = getUserEntity(request.activity)
        // The flag makes sure the page gets exactly one answer, even when the LiveData emits again
        // or replays a value later.
        var answered = false
        entity.observe(owner) { result ->
            if (answered) return@observe
            answered = true
            val data = result.data
            // Success needs both the success flag and non-null data; anything else answers
            // CODE_FAILED.
            if (result.success && data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError(JsApiRegistry.CODE_FAILED, "no account")
            }
        }
        // True means the call is taken, even though the answer comes later from the observer.
        return true
    }
}
