/*
 * Runs an upgrade check when its lifecycle owner is created and closes the owning Activity once
 * the user leaves it. onCreate gives UpgradeHelper.checkUpgrade a callback that forwards each
 * Resource<Int> to upgradeResult through postResult. The pause and resume callbacks share the
 * clickCancel flag: a pause sets it, and the next resume finishes the Activity. onStop finishes
 * the Activity in every case.
 */
package com.oplus.pay.pp.sdk.observer

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.f0_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import threading.ThreadHelper
import upgrade.UpgradeHelper

class UpgradeObserver : DefaultLifecycleObserver {
    /**
     * Set by onPause and never cleared, so after the first pause every later onResume finishes the
     * owner.
     */
    private var clickCancel = false
    private val upgradeResult: f0_2<Resource<Int>> = f0_2()

    private fun finishActivity(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8452, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        // An owner that is not an Activity is left open, so this method does nothing for it.
        if (owner is Activity) {
            (owner as Activity).finish()
        }
    }

    private fun postResult(resource: Resource<Int>) {
        if (PatchProxy.proxy(arrayOf<Any>(resource), this, changeQuickRedirect, false, 8453, arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        // Whatever thread checkUpgrade calls back on, the value is set on the UI thread, so it
        // becomes visible only after the posted block runs.
        ThreadHelper.runOnUiThread { upgradeResult.value = resource }
    }

    fun getUpgradeResult(): f0_2<Resource<Int>> {
        return upgradeResult
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8448, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(owner)
        PayLogUtil.info(TAG, "UpgradeObserver onCreate - starting upgrade check")
        // Each time this callback is invoked it posts its resource, which replaces any earlier
        // value in upgradeResult.
        UpgradeHelper.checkUpgrade(owner, { resource: Resource<Int> ->
            PayLogUtil.info(TAG, "UpgradeObserver callbackFunction result: " + resource)
            PayLogUtil.debug(TAG, "Upgrade check completed, notifying result")
            postResult(resource)
        }, false)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8450, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onPause(owner)
        PayLogUtil.debug(TAG, "UpgradeObserver onPause - setting clickCancel to true")
        clickCancel = true
    }

    override fun onResume(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8449, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onResume(owner)
        PayLogUtil.debug(TAG, "UpgradeObserver onResume - clickCancel: " + clickCancel)
        // Returning after having been paused means the upgrade prompt was left
        if (clickCancel) {
            PayLogUtil.info(TAG, "UpgradeObserver onResume - user cancelled upgrade, closing activity")
            finishActivity(owner)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8451, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onStop(owner)
        // Stopping finishes the Activity whether or not an upgrade result has been posted yet.
        finishActivity(owner)
    }

    companion object {
        private const val TAG = "UpgradeObserver"

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
