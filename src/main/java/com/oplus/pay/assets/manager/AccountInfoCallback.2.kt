package com.oplus.pay.assets.manager

import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.a_2
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import account.AccountUserInfo

internal class AccountInfoCallback(
    private val liveData: MutableLiveData<Resource<AccountUserInfo?>>
) : AccountKit.IAccountCallback<a_2> {
    override fun onResult(result: a_2?) {
        handleAccountInfo(result)
    }

    private fun handleAccountInfo(accountInfo: a_2?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "AccountKit getAccount after login result: $accountInfo")

        // A null result still posts success, with every field null. The second field is always
        // null.
        val userInfo = AccountUserInfo(
            accountInfo?.a,
            null,
            accountInfo?.b,
            accountInfo?.c,
            deviceId = accountInfo?.d
        )
        liveData.postValue(Resource.success(userInfo))
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit getAccount after login error: code=$code, message=$message")
        // Only onError posts an error from this callback.
        liveData.postValue(Resource.error("获取账号信息失败: $message"))
    }
}
