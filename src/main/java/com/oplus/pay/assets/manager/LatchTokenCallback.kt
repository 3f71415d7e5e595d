/*
 * Every path, result or error, counts the latch down once, so a thread waiting on it is released.
 * tokenRef is written before countDown, and CountDownLatch's happens-before rule makes the token
 * visible to that thread once await returns.
 */
package com.oplus.pay.assets.manager

import android.text.TextUtils
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

// Stores the AccountKit token in tokenRef and releases the waiting thread
internal class LatchTokenCallback(
    private val tokenRef: Ref.ObjectRef<String>,
    private val latch: CountDownLatch
) : AccountKit.IAccountCallback<String> {
    private fun handleLatchToken(token: String?) {
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "getToken: AccountKit callback - result: ${if (token.isNullOrEmpty()) "empty" else "success"}")
        // An empty or null token leaves tokenRef unchanged, as an error does, so the caller keeps
        // whatever value it stored there beforehand.
        if (!TextUtils.isEmpty(token)) {
            tokenRef.element = token
            PayLogUtil.logDebugWithTag("AcAccountSdkManager", "getToken: Token retrieved successfully")
        } else {
            PayLogUtil.logWarnWithTag("AcAccountSdkManager", "getToken: Received empty token from AccountKit")
        }
        latch.countDown()
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "getToken: AccountKit error - code=$code, message=$message")
        latch.countDown()
    }

    override fun onResult(result: String?) {
        handleLatchToken(result)
    }
}
