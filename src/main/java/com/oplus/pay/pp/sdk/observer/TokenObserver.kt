/*
 * Gets a token string for the lifecycle owner once that owner is created. onCreate first observes
 * AssetsHelper.getToken and posts a non-empty value as success. Otherwise login starts an
 * interactive login, then posts either the token it returns or a fixed error. Every outcome goes
 * into tokenLiveData through postToken, and callers read it through getTokenLiveData.
 */
package com.oplus.pay.pp.sdk.observer

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.d0_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.AssetsHelper

class TokenObserver(private val context: Context) : DefaultLifecycleObserver {
    /**
     * Holds the latest token outcome; it stays unset until one of the two observed sources emits a
     * result that postToken accepts.
     */
    private val tokenLiveData: d0_2<Resource<String>> = d0_2()

    private fun login(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8445, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.info(TAG, "TokenObserver login - starting login process")
        // The login result is observed with the same owner. Only SUCCESS, ERROR or a null resource
        // posts anything, so any other status leaves tokenLiveData unchanged until a later
        // emission.
        AssetsHelper.login(this.context).observe(owner) { resource ->
            PayLogUtil.debug(TAG, "Login result received, status: " + resource?.status)
            if (Status.SUCCESS == resource?.status) {
                // The data is passed to Resource.success as it is, with no emptiness check, unlike
                // the cached-token path.
                val data = resource?.data
                PayLogUtil.info(TAG, "TokenObserver login SUCCESS - token obtained from login")
                postToken(Resource.success(data))
            } else if (resource == null || Status.ERROR == resource.status) {
                PayLogUtil.info(TAG, "TokenObserver login FAILED - login cancelled or error")
                // A fixed code and message are used, and a null resource is handled the same way
                // as ERROR.
                postToken(Resource.error("302001001", "\u767b\u5f55\u53d6\u6d88"))
            }
        }
    }

    private fun postToken(resource: Resource<String>) {
        if (PatchProxy.proxy(arrayOf<Any>(resource), this, changeQuickRedirect, false, 8443, arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        tokenLiveData.value = resource
    }

    fun getTokenLiveData(): d0_2<Resource<String>> {
        return tokenLiveData
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8444, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(owner)
        PayLogUtil.info(TAG, "TokenObserver onCreate - getting token asynchronously")
        AssetsHelper.getToken(this.context).observe(owner) { token ->
            PayLogUtil.debug(TAG, "Token async result received, isEmpty: " + TextUtils.isEmpty(token))
            // TextUtils.isEmpty is true for both null and "", so either value sends the flow on to
            // login.
            if (!TextUtils.isEmpty(token)) {
                PayLogUtil.info(TAG, "TokenObserver SUCCESS - token obtained from cache")
                postToken(Resource.success(token))
            } else {
                // No cached token, fall back to an interactive login
                PayLogUtil.info(TAG, "Token not available, starting login process")
                login(owner)
            }
        }
    }

    companion object {
        private const val TAG = "TokenObserver"

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
