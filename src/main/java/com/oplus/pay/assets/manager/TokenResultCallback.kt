/*
 * Delivers the AccountKit token to liveData as a success Resource. When the token is empty or
 * null, or the call errors, it hands the request to loginWithAccountKit instead. The login path
 * gets the same liveData and context, so its outcome reaches the same observers; this callback
 * itself never posts an error.
 */
package com.oplus.pay.assets.manager

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource

internal class TokenResultCallback(
    private val liveData: MutableLiveData<Resource<String>>,
    private val context: Context
) : AccountKit.IAccountCallback<String> {
    private fun handleTokenResult(token: String?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "AccountKit getToken callback result: ${if (token.isNullOrEmpty()) "empty" else "success"}")
        if (!TextUtils.isEmpty(token)) {
            liveData.postValue(Resource.success(token))
        } else {
            // No token from AccountKit: fall back to the login flow
            AcAccountSdkManager.loginWithAccountKit(context, liveData)
        }
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit getToken error: code=$code, message=$message")
        // Errors take the same fallback as an empty token; the code is only logged.
        AcAccountSdkManager.loginWithAccountKit(context, liveData)
    }

    override fun onResult(result: String?) {
        handleTokenResult(result)
    }
}
