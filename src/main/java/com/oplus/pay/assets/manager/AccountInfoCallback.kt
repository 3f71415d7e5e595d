/*
 * Turns the AccountKit getAccount reply into an AccountUserInfo and posts it to liveData, so
 * observers of that LiveData get the outcome of the account lookup after login. onResult hands off
 * to handleAccountResult, while onError posts an error Resource instead. Both use postValue, so
 * either may run on any thread.
 */
package com.oplus.pay.assets.manager

import account.AccountUserInfo
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountCompat
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource

internal class AccountInfoCallback(
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AccountKit.IAccountCallback<AccountCompat> {
    private fun handleAccountResult(accountInfo: AccountCompat?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "AccountKit getAccount after login result: $accountInfo")
        // Country is always null here. A null result still posts success, with every field null.
        val userInfo = AccountUserInfo(
            accountName = accountInfo?.accountName,
            country = null,
            token = accountInfo?.authToken,
            userInfo = accountInfo?.ssoid,
            deviceId = accountInfo?.deviceId
        )
        liveData.postValue(Resource.success(userInfo))
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit getAccount after login error: code=$code, message=$message")
        // message.toString() turns a null message into the text "null" rather than failing.
        liveData.postValue(Resource.error(message.toString()))
    }

    override fun onResult(result: AccountCompat?) {
        handleAccountResult(result)
    }
}
