/*
 * Logs the start of payment-process setup when this content provider is created, then leaves all
 * real initialization to the base account SDK provider.
 */
package com.oplus.pay.pp.sdk.provider

import android.util.Log
import com.platform.usercenter.account.ams.provider.AcAccountBaseSdkInitProvider

/**
 * 支付中转组件初始化
 */
class PayProcessInitProvider : AcAccountBaseSdkInitProvider() {

    companion object {
        private const val TAG = "PayProcessInitProvider"
    }

    override fun onCreate(): Boolean {
        Log.i(TAG, "PayProcessInitProvider onCreate - 支付进程初始化开始")
        // The parent's result is returned unchanged as this provider's creation result.
        return super.onCreate()
    }
}
