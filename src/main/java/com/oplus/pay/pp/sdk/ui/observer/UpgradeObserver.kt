/*
 * Tracks an upgrade check for a lifecycle owner and closes that owner once it leaves the
 * foreground. On create it subscribes to SolviLinManager results and republishes each one through
 * upgradeResult on the main thread. A pause sets clickCancel so that the next resume finishes the
 * Activity, while a stop finishes it directly.
 */
package com.oplus.pay.pp.sdk.ui.observer

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.concurrency.ThreadUtils
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import solvilin.SolviLinManager

public class UpgradeObserver : CompatAabLifeLifecycle() {
    public val upgradeResult: MutableLiveData<Resource<Int>> = MutableLiveData<Resource<Int>>()
    /**
     * Set on the first pause and never reset, so every resume after that closes the owner.
     */
    private var clickCancel: Boolean = false

    /**
     * Does nothing for an owner that is not an Activity, such as a Fragment.
     */
    private fun closeActivity(lifeOwner: LifecycleOwner) {
        if (lifeOwner is Activity) {
            (lifeOwner as Activity?)?.finish()
        }
    }

    private fun postUpgradeResult(resource: Resource<Int>) {
        // Setting value off the main thread would throw, so posting here keeps the assignment
        // valid whichever thread calls postUpgradeResult.
        ThreadUtils.runOnMainThread(Runnable {
            upgradeResult.value = resource
        })
    }

    override fun onCreate(lifecycle: LifecycleOwner) {
        super.onCreate(lifecycle)
        PayLogUtil.logInfoWithTag(
            "UpgradeObserver",
            "UpgradeObserver onCreate - starting upgrade check"
        )

        SolviLinManager.observeIntResource(
            lifecycle,
            { resource ->
                PayLogUtil.logInfoWithTag(
                    "UpgradeObserver",
                    "UpgradeObserver callbackFunction result: " + resource
                )
                PayLogUtil.logDebugWithTag(
                    "UpgradeObserver",
                    "Upgrade check completed, notifying result"
                )
                postUpgradeResult(resource = resource)
                Unit
            }, false
        )
    }

    override fun onPause(lifecycle: LifecycleOwner) {
        super.onPause(lifecycle)
        PayLogUtil.logDebugWithTag(
            "UpgradeObserver",
            "UpgradeObserver onPause - setting clickCancel to true"
        )

        clickCancel = true
    }

    override fun onResume(lifecycle: LifecycleOwner) {
        super.onResume(lifecycle)
        PayLogUtil.logDebugWithTag(
            "UpgradeObserver",
            ("UpgradeObserver onResume - clickCancel: " + clickCancel)
        )

        // Covers a pause followed by a resume with no stop in between, since onStop already
        // finishes the Activity in the other case.
        if (clickCancel) {
            PayLogUtil.logInfoWithTag(
                "UpgradeObserver",
                "UpgradeObserver onResume - user cancelled upgrade, closing activity"
            )
            closeActivity(lifecycle)
        }
    }

    override fun onStop(lifecycle: LifecycleOwner) {
        super.onStop(lifecycle)
        closeActivity(lifecycle)
    }
}
