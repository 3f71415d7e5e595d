/*
 * Stores the AccountKit getToken answer in the shared tokenRef and then releases the latch, so
 * that a thread blocked on that latch can read the token. Each callback counts down once.
 */
package com.oplus.pay.assets.manager

import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class GetTokenCallback(
    private val tokenRef: Ref.ObjectRef<String?>,
    private val latch: CountDownLatch
) : AccountKit.IAccountCallback<String> {
    override fun onResult(result: String?) {
        handleToken(result)
    }

    private fun handleToken(token: String?) {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "isTokenExist: AccountKit getToken callback: ${if (token.isNullOrEmpty()) "empty" else "success"}")
        // This write must come before countDown. Actions taken before countDown happen-before a
        // successful await returns, so the waiting thread sees this value. An empty string is
        // stored as it is.
        tokenRef.element = token
        latch.countDown()
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "isTokenExist: AccountKit getToken error: code=$code, message=$message")
        tokenRef.element = null
        latch.countDown()
    }
}
