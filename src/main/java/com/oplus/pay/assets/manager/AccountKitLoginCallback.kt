package com.oplus.pay.assets.manager

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountCompat
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource

internal class AccountKitLoginCallback(
    private val context: Context,
    private val liveData: MutableLiveData<Resource<String>>
) : AccountKit.IAccountCallback<AccountCompat> {
    override fun onResult(result: AccountCompat?) {
        handleLoginResult(result)
    }

    private fun handleLoginResult(accountInfo: AccountCompat?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager","AccountKit login callback result: $accountInfo")

        // Success is judged only by a non-empty authToken. A null result or an empty authToken posts the error,
        // and that includes a cancel. On success the token comes from a separate
        // dispatchTokenWithAccountKit call, not from this result.
        if (!TextUtils.isEmpty(accountInfo?.authToken)) {
            // 登录成功，使用dispatchTokenWithAccountKit获取token
            AcAccountSdkManager.getTokenWithAccountKit(context, liveData)
        } else {
            liveData.postValue(Resource.error("登录失败或取消"))
        }
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager","AccountKit login error: code=$code, message=$message")
        liveData.postValue(Resource.error("AccountKit login error: code=$code, message=$message"))
    }
}
