/*
 * Provides a base lifecycle observer whose six callbacks each first offer the call to PatchProxy.
 * Unless the proxy reports the call as supported, each callback runs the default
 * DefaultLifecycleObserver behavior and then writes a debug log naming the event. The class is
 * open, so subclasses can override callbacks and call super to keep the guard and the log.
 */
package com.oplus.pay.channel.model

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

/**
 * Holds no state of its own; every callback acts only on the owner it is given.
 */
open class CompatAabLifeLifecycle : DefaultLifecycleObserver {

    companion object {
        /**
         * Separate from the redirect in ChannelLifecycleObserver.LifecycleDefaults; this one
         * belongs to this class and is used by all six overrides.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Passes this as the receiver and false as the static flag, because these callbacks are
        // instance methods.
        if (PatchProxy.proxy(arrayOf(
                owner
            ), this, changeQuickRedirect, false, 4114,
            arrayOf(
                LifecycleOwner::class.java
            ), Void.TYPE).isSupported) {
            // When the proxy supports the call, neither super nor the log runs.
            return
        }
        // super runs before the log, so the debug line is written only after the default handling
        // returns.
        super.onCreate(owner)
        PayLogUtil.logDebug("onCreate")
    }

    override fun onStart(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf(
                owner
            ), this, changeQuickRedirect, false, 4115,
            arrayOf(
                LifecycleOwner::class.java
            ), Void.TYPE).isSupported) {
            return
        }
        super.onStart(owner)
        PayLogUtil.logDebug("onStart")
    }

    override fun onResume(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf(
                owner
            ), this, changeQuickRedirect, false, 4117,
            arrayOf(
                LifecycleOwner::class.java
            ), Void.TYPE).isSupported) {
            return
        }
        super.onResume(owner)
        PayLogUtil.logDebug("onResume")
    }

    override fun onPause(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf(
                owner
            ), this, changeQuickRedirect, false, 4116,
            arrayOf(
                LifecycleOwner::class.java
            ), Void.TYPE).isSupported) {
            return
        }
        super.onPause(owner)
        PayLogUtil.logDebug("onPause")
    }

    override fun onStop(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf(
                owner
            ), this, changeQuickRedirect, false, 4118,
            arrayOf(
                LifecycleOwner::class.java
            ), Void.TYPE).isSupported) {
            return
        }
        super.onStop(owner)
        PayLogUtil.logDebug("onStop")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf(
                owner
            ), this, changeQuickRedirect, false, 4119,
            arrayOf(
                LifecycleOwner::class.java
            ), Void.TYPE).isSupported) {
            return
        }
        // As in the other callbacks, the destroy log comes only after super returns.
        super.onDestroy(owner)
        PayLogUtil.logDebug("onDestroy")
    }
}
