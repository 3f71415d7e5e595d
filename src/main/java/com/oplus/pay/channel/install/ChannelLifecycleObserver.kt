/*
 * Declares an observer contract that adds to the AndroidX DefaultLifecycleObserver callbacks a
 * LiveData of AppInstallResult and a reset step. It also nests static helpers that log each
 * lifecycle event. Each helper first offers its call to PatchProxy with the shared
 * changeQuickRedirect field. Only when the proxy does not report the call as supported does the
 * helper write one info line naming the event.
 */
package com.oplus.pay.channel.install

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import payment.model.AppInstallResult

/**
 * Implementers get every DefaultLifecycleObserver callback as well as the two members below, so
 * one object can be added to a lifecycle and also expose its install result.
 */
interface ChannelLifecycleObserver : DefaultLifecycleObserver {
    /**
     * Typed as LiveData, so callers holding this reference can read and observe the
     * AppInstallResult values but cannot set them through this type.
     */
    fun getResultLiveData(): LiveData<AppInstallResult>

    /**
     *重制数据
     */
    fun reset()

    /**
     * 生命周期回调的默认日志实现
     */
    class LifecycleDefaults {
        // Companion members are reached through LifecycleDefaults without an instance, and
        // @JvmStatic also exposes each handler as a static method to Java callers.
        companion object {
            /**
             * Shared by all six handlers and null unless assigned elsewhere; it is the redirect
             * handed to every PatchProxy.proxy call in this class.
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            /**
             * The observer and owner are only forwarded to the proxy; the rest of the handler
             * ignores both.
             */
            @JvmStatic
            fun handleCreate(channelLifecycle: ChannelLifecycleObserver, owner: LifecycleOwner) {
                // Passes null as the receiver and true as the static flag, since these companion
                // functions have no instance, and lists the argument classes and Void.TYPE as the
                // signature of the call.
                if (PatchProxy.proxy(
                        arrayOf(
                            channelLifecycle,
                            owner
                        ), null, changeQuickRedirect, true, 4081,
                        arrayOf(
                            ChannelLifecycleObserver::class.java,
                            LifecycleOwner::class.java
                        ), Void.TYPE).isSupported) {
                    // A supported result means the proxy took the call, so the default log line is
                    // skipped.
                    return
                }
                // Logs at info level, while CompatAabLifeLifecycle logs its callbacks at debug
                // level.
                PayLogUtil.logInfo("DefaultLifecycleObserver.onCreate")
            }

            /**
             * Same guard-then-log shape as handleCreate; only the numeric id given to the proxy
             * and the event name in the log differ.
             */
            @JvmStatic
            fun handleStart(channelLifecycle: ChannelLifecycleObserver, owner: LifecycleOwner) {
                if (PatchProxy.proxy(
                        arrayOf(
                            channelLifecycle,
                            owner
                        ), null, changeQuickRedirect, true, 4082,
                        arrayOf(
                            ChannelLifecycleObserver::class.java,
                            LifecycleOwner::class.java
                        ), Void.TYPE).isSupported) {
                    return
                }
                PayLogUtil.logInfo("DefaultLifecycleObserver.onStart")
            }

            /**
             * Same pattern again, with its own id and the resume event name.
             */
            @JvmStatic
            fun handleResume( channelLifecycle: ChannelLifecycleObserver, owner: LifecycleOwner) {
                if (PatchProxy.proxy(
                        arrayOf(
                            channelLifecycle,
                            owner
                        ), null, changeQuickRedirect, true, 4083,
                        arrayOf(
                            ChannelLifecycleObserver::class.java,
                            LifecycleOwner::class.java
                        ), Void.TYPE).isSupported) {
                    return
                }
                PayLogUtil.logInfo("DefaultLifecycleObserver.onResume")
            }

            /**
             * Same pattern, logging the pause event when the proxy does not take the call.
             */
            @JvmStatic
            fun handlePause(channelLifecycle: ChannelLifecycleObserver, owner: LifecycleOwner) {
                if (PatchProxy.proxy(
                        arrayOf(
                            channelLifecycle,
                            owner
                        ), null, changeQuickRedirect, true, 4084,
                        arrayOf(
                            ChannelLifecycleObserver::class.java,
                            LifecycleOwner::class.java
                        ), Void.TYPE).isSupported) {
                    return
                }
                PayLogUtil.logInfo("DefaultLifecycleObserver.onPause")
            }

            /**
             * Same pattern, logging the stop event.
             */
            @JvmStatic
            fun handleStop( channelLifecycle: ChannelLifecycleObserver, owner: LifecycleOwner) {
                if (PatchProxy.proxy(
                        arrayOf(
                            channelLifecycle,
                            owner
                        ), null, changeQuickRedirect, true, 4085,
                        arrayOf(
                            ChannelLifecycleObserver::class.java,
                            LifecycleOwner::class.java
                        ), Void.TYPE).isSupported) {
                    return
                }
                PayLogUtil.logInfo("DefaultLifecycleObserver.onStop")
            }

            /**
             * Last of the six handlers; like the others it changes no state, so calling it more
             * than once only repeats the log line.
             */
            @JvmStatic
            fun handleDestroy( channelLifecycle: ChannelLifecycleObserver, owner: LifecycleOwner) {
                if (PatchProxy.proxy(
                        arrayOf(
                            channelLifecycle,
                            owner
                        ), null, changeQuickRedirect, true, 4086,
                        arrayOf(
                            ChannelLifecycleObserver::class.java,
                            LifecycleOwner::class.java
                        ), Void.TYPE).isSupported) {
                    return
                }
                PayLogUtil.logInfo("DefaultLifecycleObserver.onDestroy")
            }
        }
    }
}
