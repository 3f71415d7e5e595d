/*
 * Handles the result of a login request. On success it passes the ssoid from the returned token to
 * AcAccountSdkManager.getAccountInfoDirectly, so the caller's liveData gets the account info later
 * from that call. On failure it posts an error at once.
 */
package com.oplus.pay.assets.manager

import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import account.AccountUserInfo

internal class LoginAccountInfoCallback(
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AcCallback<AcApiResponse<AcAccountToken?>> {

    override fun call(response: AcApiResponse<AcAccountToken?>) {
        handleLoginAccountResponse(response)
    }

    private fun handleLoginAccountResponse(response: AcApiResponse<AcAccountToken?>) {
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "loginAndGetAccountInfo: Login callback received - code: ${response.code}, success: ${response.isSuccess}")
        // Nothing is posted on this branch. A missing data or ssoid becomes an empty string
        // instead of stopping the chain.
        if (response.isSuccess) {
            PayLogUtil.logInfoWithTag("AcAccountSdkManager", "loginAndGetAccountInfo: Login successful, proceeding to get account info")
            // 登录成功，获取账号信息
            AcAccountSdkManager.getAccountInfoDirectly(liveData, response.data?.ssoid ?: "")
        } else {
            PayLogUtil.logErrorWithTag("AcAccountSdkManager", "loginAndGetAccountInfo: Login failed - code=${response.code}, msg=${response.msg}")
            // The message is built by string concatenation, so a null msg appears as the text
            // null. The error carries null data.
            liveData.postValue(Resource.error("Login failed: " + response.msg, null))
        }
    }
}
