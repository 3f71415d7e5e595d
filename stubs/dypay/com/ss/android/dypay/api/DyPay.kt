// Stand-in for the Douyin pay SDK entry (com.ss.android.dypay, not served). The real SDK opens the
// Douyin app; here the answer comes back at once through the callback the caller registers:
// "not paid" (resultCode "2") unless a test sets [resultCode].
package com.ss.android.dypay.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ss.android.dypay.base.DyPayBase
import com.ss.android.dypay.base.d_2
import java.lang.ref.WeakReference

class DyPay(private val activity: Activity) {

    init {
        val ref = WeakReference(activity.applicationContext)
        DyPayBase.contextRef = ref
        d_2.a = ref
    }

    fun pay(payInfo: Map<String, String>?, callback: IDyPayResultCallback) {
        val answer = if (payInfo.isNullOrEmpty()) {
            mutableMapOf("resultCode" to "2", "errorMsg" to "empty pay info")
        } else {
            mutableMapOf("resultCode" to resultCode, "errorMsg" to if (resultCode == "2") "cancelled" else "")
        }
        Handler(Looper.getMainLooper()).post { callback.onResult(answer) }
    }

    companion object {
        /** Code the Douyin app answers with; only a test sets it ("0" paid, "2" cancelled). */
        @JvmStatic
        var resultCode: String = "2"
    }
}
