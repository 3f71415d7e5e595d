/*
 * Relays the AccountKit token to liveData. A non-empty token is posted as is, while an empty or
 * null token or an error posts null. Every callback therefore posts one value, and observers must
 * treat null as no token. postValue lets the callback run off the main thread.
 */
package com.oplus.pay.assets.manager

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil

internal class TokenCallback(
    private val liveData: MutableLiveData<String>
) : AccountKit.IAccountCallback<String> {
    private fun handleToken(token: String?) {
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "getAccountKitToken: Callback result - ${if (token.isNullOrEmpty()) "empty" else "success"}")
        // TextUtils.isEmpty is true for both null and "".
        if (!TextUtils.isEmpty(token)) {
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "getAccountKitToken: Token retrieved successfully, posting value")
            liveData.postValue(token)
        } else {
            PayLogUtil.logWarnWithTag("AcAccountSdkManager", "getAccountKitToken: Token is empty, posting null")
            liveData.postValue(null)
        }
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "getAccountKitToken: Error occurred - code=$code, message=$message")
        liveData.postValue(null)
    }

    override fun onResult(result: String?) {
        handleToken(result)
    }
}
