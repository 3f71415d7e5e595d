/*
 * Sets up automatic tracking in one call to register(). It adds an interceptor that turns every
 * intercepted entity into a TrackEvent with ids 01_0000 and 01_0000_01. It gives the default
 * TrackContext a CaptchaRouter that reports the version code, but only when no router is set yet.
 * It also builds a task whose callback picks out throwables whose stack trace mentions the track
 * package.
 */
package com.heytap.nearx.track.internal.autoevent

import callback.AuthenticatorCallback
import com.heytap.nearx.track.CaptchaRouter
import com.heytap.nearx.track.EventInterceptor
import com.heytap.nearx.track.TaskBuilder
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import entity.EventEntity
import extension.Dispatcher

/**
 * 注册自动埋点所需的事件拦截器和异常过滤
 */

object AutoEventRegistrar {

    fun register() {
        EventInterceptor.register(AutoEventRegistrar.EntityEventInterceptor())

        // If there is no default context, the safe call skips router setup and registration
        // carries on.
        TrackContext.getDefault()?.run {
            // This check keeps any router that is already installed instead of replacing it.
            if (this.getCaptchaRouter() == null) {
                this.setCaptchaRouter(VersionCaptchaRouter())
            }
        }

        TaskBuilder.create(GlobalConfigHelper.getContext(), 30388L)
            .setCallback(TrackExceptionRouter())
            
    }

    internal class EntityEventInterceptor : EventInterceptor() {

        override fun intercept(entity: EventEntity): Boolean {
            // The entity's appId selects the context that the event is committed to.
            TrackEvent("01_0000", "01_0000_01").applyEntity(entity).commit(TrackContext.get(entity.appId))
            return true
        }
    }


    private class VersionCaptchaRouter : CaptchaRouter {
        override fun getVersion(): String {
            // The numeric version code is reported as a string.
            return PhoneMsgUtil.getVersionCode2().toString()
        }

        override fun getAuthenticatorCallback(): AuthenticatorCallback? {
            return null
        }

        override fun filter(thread: Thread?, e: Throwable?): Boolean {
            return true
        }
    }

    /**
     * 过滤track_sdk本身内部异常上报
     */
    private class TrackExceptionRouter : CaptchaRouter {
        override fun filter(t: Thread, e: Throwable): Boolean {
            // A throwable matches when its formatted stack trace contains the track package name
            // anywhere, so exceptions passing through this SDK return true.
            if (Dispatcher.getStackTraceString(e).contains("com.heytap.nearx.track")) return true
            return false
        }

        override fun getAuthenticatorCallback(): AuthenticatorCallback? {
            return null
        }

        override fun getVersion(): String {
            return "1.1.1"
        }
    }
}
