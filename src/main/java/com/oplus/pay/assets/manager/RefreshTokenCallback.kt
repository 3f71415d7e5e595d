/*
 * Handles the answer to a token refresh request. On success it reads the current token with
 * AcAccountManager.getOldToken instead of from response.data, and posts it. On failure it posts
 * response.msg as the error. Its steps match LoginCallback, and the full response is logged at
 * debug level after posting.
 */
package com.oplus.pay.assets.manager

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse

class RefreshTokenCallback(
    private val context: Context,
    private val liveData: MutableLiveData<Resource<String>>
) : AcCallback<AcApiResponse<AcAccountToken?>> {
    override fun call(response: AcApiResponse<AcAccountToken?>) {
        handleRefreshResponse(response)
    }

    private fun handleRefreshResponse(response: AcApiResponse<AcAccountToken?>) {
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "refreshToken: Callback received - code: ${response.code}, success: ${response.isSuccess}")

        if (response.isSuccess) {
            // Success is judged only by response.isSuccess. A null or empty token read back here
            // is still posted as Resource.success.
            val token = AcAccountManager.getOldToken(context)
            PayLogUtil.logInfoWithTag("AcAccountSdkManager", "refreshToken: Token refresh successful, retrieved token: ${if (token.isNullOrEmpty()) "empty" else "success"}")
            liveData.postValue(Resource.success(token))
        } else {
            PayLogUtil.logErrorWithTag("AcAccountSdkManager", "refreshToken: Token refresh failed - code: ${response.code}, msg: ${response.msg}")
            // A null msg becomes the text null through the string template.
            liveData.postValue(Resource.error("${response.msg}"))
        }

        // This runs in both branches, after the value has been posted.
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "refreshToken: Response details - code: ${response.code}, msg: ${response.msg}, data: ${response.data}")
    }
}
