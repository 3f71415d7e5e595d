/*
 * Null answers and errors both set flag to false before countDown, so a waiting thread never reads
 * an earlier value. Writes made before countDown are visible to that thread after await returns.
 */
package com.oplus.pay.assets.manager

import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.basic.PayLogUtil
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

// Stores the AccountKit login state in flag and releases the waiting thread
internal class SystemLoginCallback(
    private val flag: Ref.BooleanRef,
    private val latch: CountDownLatch
) : AccountKit.IAccountCallback<Boolean> {
    private fun handleLoginResult(isLogin: Boolean?) {
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "isSystemLogin: AccountKit callback - isLogin: $isLogin")
        // A null answer counts as not logged in.
        flag.element = isLogin ?: false
        latch.countDown()
    }

    override fun onError(code: Int, message: String?) {
        PayLogUtil.logErrorWithTag("AcAccountSdkManager", "isSystemLogin: AccountKit error - code=$code, message=$message")
        flag.element = false
        latch.countDown()
    }

    override fun onResult(result: Boolean?) {
        handleLoginResult(result)
    }
}
