/*
 * Supplies the web container's account executor with a secondary token taken from the assets
 * detail query.
 */
package com.oplus.pay.web.interceptors

import account.AccountQueryResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.web.container.jsbridge.account.BaseAccountExecutor
import com.oplus.web.container.jsbridge.account.model.AccountInfo

/**
 * 刷新token
 */
class BizRefreshTokenInterceptor : BaseAccountExecutor() {

    override fun getAccountData(context: Context?): LiveData<AccountQueryResult<AccountInfo?>> {
        val loginStatus = MutableLiveData<AccountQueryResult<AccountInfo?>>()

        // A value arrives only when the context is itself a LifecycleOwner; otherwise the returned
        // LiveData never gets one. Each emission builds a fresh AccountInfo carrying only
        // secondaryToken, taken from it.data.
        context?.applicationContext?.let { applicationContext->
            (context as? LifecycleOwner)?.let{ lifecycleOwner->
                AssetsHelper.getAssetsDetail(applicationContext).observe(lifecycleOwner) {
                    val accountInfo = AccountInfo()
                    accountInfo.secondaryToken = it.data
                    loginStatus.value = AccountQueryResult.of(accountInfo)
                }
            }
        }
        return loginStatus
    }

}
