package com.oplus.pay.assets.manager

import account.AccountUserInfo
import androidx.lifecycle.MutableLiveData
import com.heytap.msp.account.v1.AccountKit
import com.heytap.msp.account.v1.a_2
import com.oplus.pay.basic.Resource

/**
 * Maps an AccountKit account result onto AccountUserInfo and always posts it to liveData.
 */
internal class AccountInfoCallback(
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AccountKit.IAccountCallback {
    private fun handleAccountResult(accountInfo: a_2?) {
        // Country and token are always null here. A null result still posts success, with every
        // field null.
        val userInfo = AccountUserInfo(
            accountName = accountInfo?.a,
            country = null,
            token = null,
            ssoid = accountInfo?.c,
            deviceId = accountInfo?.d
        )
        liveData.postValue(Resource.success(userInfo))
    }

    override fun onError(code: Int, message: String?) {
        // A null message is posted as the text "null".
        liveData.postValue(Resource.error(message.toString()))
    }

    override fun onResult(result: Any?) {
        handleAccountResult(result as a_2?)
    }
}
