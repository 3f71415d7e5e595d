// Stand-in for the Douyin pay SDK's device id (com.ss.android.dypay, not served): the device's
// ANDROID_ID, read through the context that DyPay holds.
package com.ss.android.dypay.base

import android.provider.Settings

object DeviceIdProvider {
    @JvmStatic
    fun getDeviceId(): String {
        val context = DyPayBase.contextRef?.get() ?: return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }
}
