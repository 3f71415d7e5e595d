package com.oplus.pay.assets.manager

import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse

/**
 * On a successful token response, it requests account info and lets authCallback handle the reply;
 * a failed one goes to authCallback as a failed reply.
 */
internal class AccountTokenCallback(
    private val authCallback: AuthStatusCallback
) : AcCallback<AcApiResponse<AcAccountToken>> {
    private fun handleTokenResponse(response: AcApiResponse<AcAccountToken>) {
        if (response.isSuccess) {
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "getAccountTokenAsync successful, now getting account info")
            // The client is looked up by the app id each time this runs.
            AcAccountManager.getClient(AcAccountSdkManager.appId).getAccountInfo(authCallback)
        } else {
            // On failure authCallback hears it as an unauthorized answer and goes to login.
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "getAccountTokenAsync failed,response=$response")
            authCallback.call(AcApiResponse(response.code, response.msg, null))
        }
    }

    override fun call(o: AcApiResponse<AcAccountToken>) {
        handleTokenResponse(o)
    }
}
