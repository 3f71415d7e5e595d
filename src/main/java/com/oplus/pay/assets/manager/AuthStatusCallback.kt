/*
 * Decides the next step from an account-info response. A successful one counts as already
 * authorized and moves on to fetching account info directly. Any failure sends the flow to
 * loginAndGetAccountInfo. Both branches pass the same liveData along, so the final result lands
 * where the caller observes.
 */
package com.oplus.pay.assets.manager

import account.AccountUserInfo
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo

internal class AuthStatusCallback(
    private val liveData: MutableLiveData<Resource<AccountUserInfo>>
) : AcCallback<AcApiResponse<AcAccountInfo>> {

    private fun handleAuthResponse(response: AcApiResponse<AcAccountInfo>) {
        if (response.isSuccess) {
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "Already authorized, getting account info directly")
            // A missing data object or ssoid becomes an empty string rather than null.
            AcAccountSdkManager.getAccountInfoDirectly(liveData, response.data?.ssoid ?: "")
        } else {
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "Not authorized, need to login first. Code: ${response.code}, Msg: ${response.msg}")
            AcAccountSdkManager.loginAndGetAccountInfo(liveData)
        }
    }

    override fun call(o: AcApiResponse<AcAccountInfo>) {
        handleAuthResponse(o)
    }
}
