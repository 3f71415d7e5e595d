/*
 * Branches on AccountKit's login check. When logged in, it asks kit for the account and lets
 * AccountInfoCallback post the result to liveData. Otherwise, including a null answer or an error,
 * it starts loginWithAccountKitForAccountInfo with the same context and liveData.
 */
package com.oplus.pay.assets.manager

import account.AccountUserInfo
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource

internal class LoginCheckCallback(
    private val kit: AccountKit,
    private val context: Context,
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AccountKit.IAccountCallback<Boolean> {
    private fun handleLoginState(isLogin: Boolean?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "AccountKit isLogin callback: $isLogin")
        if (isLogin == true) {
            kit.getAccount(AccountInfoCallback(liveData), "TokenObserver_getAccount")
        } else {
            // Not logged in through AccountKit: fall back to the login flow
            AcAccountSdkManager.loginWithAccountKitForAccountInfo(context, liveData)
        }
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit isLogin error: code=$code, message=$message")
        // An error is handled like a false answer, so a failing check still ends in the login flow
        // rather than leaving liveData without a value.
        AcAccountSdkManager.loginWithAccountKitForAccountInfo(context, liveData)
    }

    override fun onResult(result: Boolean?) {
        handleLoginState(result)
    }
}
