/*
 * Builds one AuthRequest from fixed push and statistics settings, plus an app id, secret and
 * patch-info class name from HotFixConfig, then registers it with the AuthService singleton. Init,
 * download and load results from PatchStatistics are passed on to the caller's HotFixCallback,
 * which may be null. The initialized flag only records that initAuth was called. unregister goes
 * straight to AuthService and leaves the flag as it is.
 */
package hotfix.manager

import android.content.Context
import auth.AuthRequest
import auth.AuthService
import hotfixcallback.HotFixCallback
import ofix.config.FlagPair
import ofix.config.TaldaLorConfig
import patch.AuthCallback
import statistics.PatchStatistics

object AuthManager {
    private var initialized = false

    fun initAuth(context: Context, callback: HotFixCallback?) {
            // The flag is set before any setup step, so it stays true even if a later call throws.
            initialized = true

            val request = AuthRequest()
            val statisticsConfig = FlagPair(true, true)
            val pushConfig = TaldaLorConfig(
                "aaaaa",
                "zzzzz",
                ""
            )

            val authConfig = com.oplus.nearx.mivavik.sdk.auth.AuthConfig(
                HotFixConfig.selectAppIdByEnv(context),
                HotFixConfig.selectAppSecretByEnv(context)
            )
            authConfig.setEnablePush(false)
            authConfig.setUrlEnv(true)
            authConfig.setResEnv(true)

            val patchesInfoClassName = HotFixConfig.getPatchesInfoClassName(context)

            request.configure(
                context,
                pushConfig,
                authConfig,
                statisticsConfig,
                patchesInfoClassName
            )

            val adapter = PatchStatistics.getInstance()
            adapter.setCallback(object : AuthCallback {
                override fun onInitResult(flag: Boolean) { callback?.onInitStatus(flag) }
                override fun onDownloadResult(flag: Boolean) { callback?.onDownloadStatus(flag) }
                override fun onLoadResult(flag: Boolean) { callback?.onLoadStatus(flag) }
                // Log events are only printed and never reach the callback. Only the three status
                // results are forwarded.
                override fun onLog(tag: String, message: String) {
                    println("onLog")
                }
            })

            // Registration comes last, after the request is configured and the listener is
            // attached to PatchStatistics.
            val authService = AuthService.getInstance()
            authService.register(request)

    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun unregister() {
        AuthService.getInstance().unregister()
    }
}
