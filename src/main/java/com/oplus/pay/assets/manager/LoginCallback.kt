/*
 * Turns a login result into a token for the caller's liveData. On success it reads the token from
 * AcAccountManager.getOldToken, not from response.data. On failure it posts the response message
 * as the error. In both cases a detailed debug log is written after the value is posted.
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

internal class LoginCallback(
    private val context: Context,
    private val liveData: MutableLiveData<Resource<String>>
) : AcCallback<AcApiResponse<AcAccountToken?>> {
    override fun call(response: AcApiResponse<AcAccountToken?>) {
        handleLoginResponse(response)
    }

    private fun handleLoginResponse(response: AcApiResponse<AcAccountToken?>) {
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "login: Original login callback - code: ${response.code}, success: ${response.isSuccess}")

        if (response.isSuccess) {
            // The token can be null or empty even when isSuccess is true. It is still posted as a
            // success, and only the log line marks it as empty.
            val token = AcAccountManager.getOldToken(context)
            PayLogUtil.logInfoWithTag("AcAccountSdkManager", "login: Original login successful, token retrieved: ${if (token.isNullOrEmpty()) "empty" else "success"}")
            liveData.postValue(Resource.success(token))
        } else {
            PayLogUtil.logErrorWithTag("AcAccountSdkManager", "login: Original login failed - msg: ${response.msg}")
            // The string template turns a null msg into the text null instead of an empty message.
            liveData.postValue(Resource.error("${response.msg}"))
        }

        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "login: Original login result details - code: ${response.code}, msg: ${response.msg}, data: ${response.data}")
    }
}
