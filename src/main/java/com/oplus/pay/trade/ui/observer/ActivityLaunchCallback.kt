/*
 * Passes an MbaLauncher launch result on to the UI. On completion it starts the prepared intent
 * from the given activity and posts true to the LiveData; on failure it posts false, so observers
 * of that LiveData learn the outcome.
 */
package com.oplus.pay.trade.ui.observer

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.mba.MbaLauncher

internal class ActivityLaunchCallback(
    private val activity: Activity,
    private val intent: Intent,
    private val liveData: MutableLiveData<Boolean>
) : MbaLauncher.LaunchCallback {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onComplete() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                18630,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The activity is started before the LiveData is set, so observers run after the launch
        // was issued; LiveData.value must be set on the main thread.
        activity.startActivity(intent)
        liveData.value = true
    }

    override fun failed() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                18631,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        liveData.value = false
    }
}
