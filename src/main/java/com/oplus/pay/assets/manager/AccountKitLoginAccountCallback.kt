package com.oplus.pay.assets.manager

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountCompat
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import account.AccountUserInfo

internal class AccountKitLoginAccountCallback(
    private val accountKit: AccountKit,
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AccountKit.IAccountCallback<AccountCompat> {

    override fun onResult(result: AccountCompat?) {
        handleLoginResult(result)
    }

    private fun handleLoginResult(loginResult: AccountCompat?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "AccountKit login callback result: $loginResult")
        // This uses the same success test as AccountKitLoginCallback: a non-null result with a
        // non-empty authToken. On success nothing is posted here. AccountInfoCallback posts to the same
        // liveData once getAccount answers.
        if (loginResult != null && !TextUtils.isEmpty(loginResult.authToken)) {
            // 登录成功，调用getAccount获取账号信息
            accountKit.getAccount(AccountInfoCallback(liveData), "TokenObserver_getAccount_afterLogin")
        } else {
            PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit login failed or cancelled")
            liveData.postValue(Resource.error("登录失败或取消"))
        }
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "AccountKit login error: code=$code, message=$message")
        liveData.postValue(Resource.error("登录失败: code=$code, message=$message"))
    }
}
