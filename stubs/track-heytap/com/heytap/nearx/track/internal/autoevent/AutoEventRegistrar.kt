// Stand-in for the tracking SDK's auto-event registrar (the tree's AutoEventRegistrar.kt stays out: its event
// interceptor and client-visit events need the SDK's TrackContext/TrackEvent internals): registers the SDK's own
// crash router, which claims the crashes whose trace names the SDK.
package com.heytap.nearx.track.internal.autoevent

import com.heytap.nearx.net.AuthenticatorCallback
import com.heytap.nearx.track.CaptchaRouter
import com.heytap.nearx.track.TrackExceptionCollector
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import logging.Dispatcher

object AutoEventRegistrar {
    fun register() {
        TrackExceptionCollector.obtain(GlobalConfigHelper.getContext(), 30388L).add(object : CaptchaRouter {
            override fun filter(thread: Thread?, throwable: Throwable?) =
                Dispatcher.getStackTraceString(throwable).contains("com.heytap.nearx.track")

            override fun getAuthenticatorCallback(): AuthenticatorCallback? = null

            override fun getVersion() = "1.1.1"
        })
    }
}
