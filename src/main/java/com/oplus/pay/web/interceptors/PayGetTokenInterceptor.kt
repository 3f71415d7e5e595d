/*
 * Answers the web container's user-entity request with a JSON profile built from the assets
 * overview query. The result is published through a LiveData that stays empty when the context is
 * null.
 */
package com.oplus.pay.web.interceptors

import account.AccountQueryResult
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.web.container.jsbridge.account.BaseUserEntityExecutor
import org.json.JSONObject

class PayGetTokenInterceptor : BaseUserEntityExecutor() {

    override fun getUserEntity(context: Context?): LiveData<AccountQueryResult<JSONObject?>> {
        val loginStatus = MutableLiveData<AccountQueryResult<JSONObject?>>()
        context?.run {
            // observeForever binds the observer to no lifecycle, so it receives every later
            // emission of this query and can post more than once.
            AssetsHelper.queryAssetsOverview(this).observeForever {
                // A null emission, and any status other than SUCCESS or ERROR, posts nothing and
                // leaves the previous value in place.
                when (it?.status) {
                    Status.SUCCESS -> {
                        val json = JSONObject()
                        // Missing fields become empty strings and isLogin is true on every
                        // success; a failing put is swallowed, so the posted JSON holds whichever
                        // keys were added before it.
                        try {
                            json.put("ssoid", it.data?.userInfo ?: "")
                            json.put("secondaryToken", it.data?.token ?: "")
                            // Get nickname
                            json.put("accountName", it.data?.accountName ?: "")
                            // Get country
                            json.put("country", it.data?.country ?: "")
                            // Get device id
                            json.put("deviceId", it.data?.deviceId ?: "")
                            json.put("isLogin", true)
                            json.put("classifyByAge", it.data?.classifyByAge ?: "")
                        } catch (e: Exception) {
                        }
                        loginStatus.postValue(AccountQueryResult.of(json))
                    }
                    // An error posts a result wrapping null rather than leaving the LiveData
                    // without a value.
                    Status.ERROR -> {
                        loginStatus.postValue(AccountQueryResult.of(null))
                    }
                    else -> {

                    }
                }
            }
        }

        return loginStatus
    }

}
