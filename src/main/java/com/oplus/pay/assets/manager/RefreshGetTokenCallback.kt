/*
 * Handles the getToken answer during a token refresh. A non-empty token is posted as a success. An
 * empty token or an error falls back to AcAccountSdkManager.loginWithAccountKit with the same
 * liveData, so the caller gets its result from the login flow instead. Nothing is posted here on
 * those fallback paths.
 */
package com.oplus.pay.assets.manager

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource

internal class RefreshGetTokenCallback(
    private val liveData: MutableLiveData<Resource<String>>,
    private val context: Context
) : AccountKit.IAccountCallback<String> {
    override fun onResult(result: String?) {
        handleRefreshToken(result)
    }

    private fun handleRefreshToken(token: String?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "AccountKit refreshToken getToken callback: ${if (token.isNullOrEmpty()) "empty" else "success"}")

        // TextUtils.isEmpty is true for both null and an empty string, so either one takes the
        // login branch.
        if (!TextUtils.isEmpty(token)) {
            liveData.postValue(Resource.success(token))
        } else {
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "Token is empty, trying to login for refresh")
            // token为空，尝试登录获取新token
            AcAccountSdkManager.loginWithAccountKit(context, liveData)
        }
    }

    /**
     * An error takes the same login fallback as an empty token and does not post an error itself.
     */
    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit refreshToken getToken error: code=$code, message=$message")
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "Get token failed, trying to login for refresh")
        // 获取token失败，尝试登录获取新token
        AcAccountSdkManager.loginWithAccountKit(context, liveData)
    }
}
