/*
 * Maps an account-info API response onto one Resource posted to liveData. A response that succeeds
 * and carries data gives success with an AccountUserInfo; anything else gives an error. call
 * forwards every response to handleAccountInfoResponse, which checks isSuccess first and data
 * second, so a successful response with null data still ends as an error.
 */
package com.oplus.pay.assets.manager

import account.AccountUserInfo
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo

internal class AccountInfoDirectCallback(
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AcCallback<AcApiResponse<AcAccountInfo>> {
    private fun handleAccountInfoResponse(response: AcApiResponse<AcAccountInfo>) {
        PayLogUtil.logInfoWithTag(
            "AcAccountSdkManager", 
            "getAccountInfoDirectly: Callback received - code: ${response.code}, success: ${response.isSuccess}"
        )
        
        // Success is judged only by the response flag; the code value is only logged.
        if (response.isSuccess) {
            val accountInfo = response.data
            PayLogUtil.logDebugWithTag(
                "AcAccountSdkManager", 
                "getAccountInfoDirectly: Response data: $accountInfo"
            )
            
            if (accountInfo != null) {
                PayLogUtil.logDebugWithTag(
                    "AcAccountSdkManager", 
                    "getAccountInfoDirectly: Converting AcAccountInfo to AccountUserInfo"
                )
                PayLogUtil.logDebugWithTag(
                    "AcAccountSdkManager", 
                    "getAccountInfoDirectly: Account details - name: ${accountInfo.accountName}, country: ${accountInfo.country}"
                )
                
                // The token is not taken from the response: AcAccountSdkManager.getToken is called
                // inline here, so the post happens only after that call returns. deviceId is set
                // to an empty string, not null.
                val userInfo = AccountUserInfo(
                    accountName = accountInfo.accountName,
                    country = accountInfo.country,
                    token = AcAccountSdkManager.getToken(AppContext.getAppContext()),
                    userInfo = accountInfo.ssoid,
                    classifyByAge = accountInfo.classifyByAge,
                    deviceId = ""
                )
                PayLogUtil.logInfoWithTag(
                    "AcAccountSdkManager", 
                    "getAccountInfoDirectly: Account info conversion successful"
                )
                liveData.postValue(Resource.success(userInfo))
                
            } else {
                PayLogUtil.logErrorWithTag(
                    "AcAccountSdkManager", 
                    "getAccountInfoDirectly: Response successful but data is null"
                )
                // Both error posts pass null as the Resource data, so observers get no partial
                // account on failure.
                liveData.postValue(Resource.error("Account info is null", null))
            }
        } else {
            PayLogUtil.logErrorWithTag(
                "AcAccountSdkManager", 
                "getAccountInfoDirectly: Failed - code=${response.code}, msg=${response.msg}"
            )
            // response.msg is embedded as is, so a null msg shows up as the text null in the
            // message.
            liveData.postValue(Resource.error("Get account info failed: ${response.msg}", null))
        }
    }

    override fun call(o: AcApiResponse<AcAccountInfo>) {
        handleAccountInfoResponse(o)
    }
}
