/*
 * Opens the settings module's web pages and looks up environment and build-type information.
 * Loading the object runs its init block once, which registers the download JS API. openWebPage
 * configures the web runtime through initWebExtension before each launch and starts a
 * PayMelvoMexFragment in a PayMelvoMexActivity, while openCountryPage hands the URL to
 * WebViewContainerHelper without that setup. getPrivacyEnvProvider resolves an ISettingEnvProvider
 * from one of two ARouter routes chosen by a debug flag, which callers take from isDebugBuildType
 * reading the BUILD_TYPES metadata. Each method defers to PatchProxy first through
 * changeQuickRedirect.
 */
package com.oplus.pay.settings

import android.app.Application
import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.heytap.webview.extension.activity.ActivityLauncher
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.settings.provider.ISettingEnvProvider
import com.oplus.pay.ui.web.PayMelvoMexActivity
import com.oplus.pay.ui.web.PayMelvoMexFragment
import mq.WebViewContainerHelper
import app.webview2.WebConfig
import app.webview2.WebRuntime
import webview.UrlInterceptor
import app.pay.jsapi.DownloadJsApiRegistrar
import app.pay.jsapi.PayJsApiRegistrar
import app.appinfo.AppInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SettingsWebLauncher {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Runs once, on first access to the object, so the download JS API is registered before any
     * page is opened from here.
     */
    init {
        DownloadJsApiRegistrar.registerDownloadJsApi()
    }

    /**
     * Called from openWebPage on every launch. Each call builds a new WebConfig with
     * FragmentUriFilter and a new cached thread pool, initialises WebRuntime with them, and
     * registers the pay JS APIs again.
     */
    private fun initWebExtension() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                10580,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The cast requires the app context to be an Application; any other Context type throws
        // ClassCastException.
        val context = AppContext.getAppContext() as Application
        val webExtensionBuilder = WebConfig.Builder().setUrlInterceptor(FragmentUriFilter())
        val executorService: ExecutorService = Executors.newCachedThreadPool()
        WebRuntime.init(context, webExtensionBuilder.setExecutor(executorService).build())
        PayJsApiRegistrar.registerPayJsApis()
    }

    /**
     * Logs the flag, then resolves the route: debug true gives "/Settings_privacy_debug/env",
     * false gives "/Settings_privacy/env".
     */
    fun getPrivacyEnvProvider(debug: Boolean): ISettingEnvProvider? {
        PatchProxy.proxy(
            arrayOf<Any>((if (debug) 1 else 0).toByte()),
            this,
            changeQuickRedirect,
            false,
            10581,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE),
            ISettingEnvProvider::class.java
        ).apply { if (isSupported) return result as ISettingEnvProvider? }
        PayLogUtil.logInfo("innerBuildType:$debug")
        var provider: Any? = null
        // A lookup that throws is logged and leaves provider null.
        try {
            provider = if (debug) {
                ARouter.getInstance().build("/Settings_privacy_debug/env").navigation()
            } else {
                ARouter.getInstance().build("/Settings_privacy/env").navigation()
            }
        } catch (e: Exception) {
            PayLogUtil.logError("getPrivacyEnvProvider:$e")
        }
        // The is check turns both a null result and an object of another type into null, rather
        // than failing on a cast.
        return if (provider is ISettingEnvProvider)
            provider
        else null
    }

    fun isDebugBuildType(): Boolean {
        PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            10583,
            arrayOf<Class<*>>(),
            java.lang.Boolean.TYPE
        ).apply { if (isSupported) return result as Boolean }
        // Reads the BUILD_TYPES meta-data value from the application context.
        val type = AppInfo
            .getMetaDataValue(AppContext.getAppContext(), "BUILD_TYPES")
        // Matching is exact and case-sensitive: "debug", "monkey" and "launcher" give true, while
        // "release", "Debug" or a missing value fall to false.
        return when (type) {
            "debug", "monkey", "launcher" -> true
            else -> false
        }
    }

    /**
     * title defaults to null and showTitle to true for Kotlin callers inside the module.
     */
    internal fun openWebPage(
        context: Context,
        url: String?,
        title: String? = null,
        showTitle: Boolean = true
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    url,
                    title,
                    (if (showTitle) 1 else 0).toByte()
                ), this,
                changeQuickRedirect,
                false,
                10578,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java,
                    String::class.java,
                    java.lang.Boolean.TYPE
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Runs before the null check on url, so the web runtime is set up even when url is null
        // and nothing is launched.
        initWebExtension()
        url?.let {
            // The title and show-title flag are put into the launch extras under
            // "DefaultStyle.title" and "key_is_show_title", and the page opens as
            // PayMelvoMexFragment hosted in PayMelvoMexActivity.
            ActivityLauncher()
                .setUrl(it)
                .putString("DefaultStyle.title", title)
                .putBoolean("key_is_show_title", showTitle)
                .setTarget(PayMelvoMexFragment::class.java, PayMelvoMexActivity::class.java)
                .launch(context)
        }
    }

    internal fun openCountryPage(
        context: Context,
        url: String?,
        countryCode: String
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context, url, countryCode
                ), this,
                changeQuickRedirect,
                false,
                10577,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null url ends the call without opening anything; otherwise countryCode is passed along
        // with the url, and null is passed as the last argument.
        url?.let {
            WebViewContainerHelper.openWebContainer(
                context, countryCode, url, null
            )
        }
    }

    /**
     * Installed as the URL interceptor for the web runtime in initWebExtension.
     */
    private class FragmentUriFilter : UrlInterceptor {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun shouldOverrideUrl(
            fragment: FragmentInterface, oldUri: Uri, newUri: Uri
        ): Boolean {
            PatchProxy.proxy(
                arrayOf(fragment, oldUri, newUri), this, changeQuickRedirect, false,
                10584,
                arrayOf(
                    FragmentInterface::class.java,
                    Uri::class.java,
                    Uri::class.java
                ),
                java.lang.Boolean.TYPE
            ).apply { if (isSupported) return result as Boolean }
            // Returns false for every URL change unless a patch supplies another answer.
            return false
        }
    }
}
