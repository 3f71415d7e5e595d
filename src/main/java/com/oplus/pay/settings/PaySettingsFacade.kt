/*
 * Gives the rest of the app one entry point to the settings module: each public method looks up
 * the ISettingProvider registered at the ARouter path "/Settings/setting_feed_back" and hands its
 * arguments to it. The lookup runs in the provider getter on every read, so no provider instance
 * is kept between calls. A failed or absent lookup turns a call into a no-op, a null result or an
 * empty LiveData. Every method first offers the call to PatchProxy through the shared
 * changeQuickRedirect field; when a patch reports isSupported, its result is used and the body is
 * skipped. getEnvProvider depends on isDebugBuildType to decide which environment provider to ask
 * for.
 */
package com.oplus.pay.settings

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.settings.provider.ISettingEnvProvider
import com.oplus.pay.settings.provider.ISettingProvider
import app.livedata.EmptyLiveData

object PaySettingsFacade {
    /**
     * Holds the patch, if any, that PatchProxy checks before each method body of this object runs;
     * the methods here only read it.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private val provider: ISettingProvider?
        get() {
            var service: Any? = null
            // A patched getter may return its own provider instead of doing the route lookup.
            PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                10556,
                arrayOf<Class<*>>(),
                ISettingProvider::class.java
            ).apply { if (isSupported) return result as ISettingProvider? }
            try {
                service = ARouter.getInstance().build("/Settings/setting_feed_back").navigation()
            } catch (e: Exception) {
                // a failed lookup is treated as no provider
            }
            // The cast passes null through unchanged, and any object that is found must implement
            // ISettingProvider for the cast to succeed.
            return service as ISettingProvider?
        }

    /**
     * connector defaults to an empty string and is forwarded to showDialog; with no provider
     * nothing is shown.
     */
    fun showCustomerService(context: FragmentActivity, connector: String? = "") {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, connector),
                this,
                changeQuickRedirect,
                false,
                10563,
                arrayOf<Class<*>>(FragmentActivity::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        provider?.showDialog(context, connector)
    }

    fun openServiceChat(
        context: Activity,
        countryCode: String,
        debug: Boolean,
        token: String,
        processToken: String
    ) {
        // The Boolean debug is boxed as a byte 1 or 0 in the patch argument array, while the
        // declared parameter type stays Boolean.TYPE; the other flag-taking methods here follow
        // the same pattern.
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, countryCode, (if (debug) 1 else 0).toByte(), token, processToken),
                this,
                changeQuickRedirect,
                false,
                10557,
                arrayOf<Class<*>>(
                    Activity::class.java,
                    String::class.java,
                    java.lang.Boolean.TYPE,
                    String::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The five arguments reach openFeedback in the same order; the provider then picks its
        // feedback launcher by countryCode.
        provider?.openFeedback(context, countryCode, debug, token, processToken)
    }

    fun openCountryPage(context: Context, url: String?, countryCode: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, url, countryCode),
                this,
                changeQuickRedirect,
                false,
                10567,
                arrayOf<Class<*>>(Context::class.java, String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The provider receives url as its keepAliveUrl parameter; a null url is allowed here and
        // is only checked further down in SettingsWebLauncher.
        provider?.openUrl(context, url, countryCode)
    }

    fun openWebPage(
        context: Context,
        url: String?,
        title: String?,
        showTitle: Boolean
    ) {
        if (PatchProxy.proxy(
                arrayOf(context, url, title, (if (showTitle) 1 else 0).toByte()),
                this,
                changeQuickRedirect,
                false,
                10572,
                arrayOf(Context::class.java, String::class.java, String::class.java, java.lang.Boolean.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // title and showTitle pass through the provider's connector and userToken parameters and
        // arrive in SettingsWebLauncher.openWebPage as title and showTitle again.
        provider?.openWebPage(context, url, title, showTitle)
    }

    fun queryResultData(
        processToken: String,
        defaultPayType: String,
        status: String,
        country: String
    ): LiveData<Resource<Any>> {
        PatchProxy.proxy(
            arrayOf(processToken, defaultPayType, status, country),
            this,
            changeQuickRedirect,
            false,
            10559,
            arrayOf(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java
            ),
            LiveData::class.java
        ).apply { if (isSupported) return result as LiveData<Resource<Any>> }
        // A provider's LiveData is returned as it is; only when the lookup yields no provider does
        // the method build an empty LiveData, so on the unpatched path callers get a non-null
        // object to observe.
        provider?.queryProcessStatus(processToken, defaultPayType, status, country)?.let { return it }
        return EmptyLiveData.create<Resource<Any>>(null)
    }

    fun getEnvProvider(): ISettingEnvProvider? {
        PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            10575,
            arrayOf<Class<*>>(),
            ISettingEnvProvider::class.java
        ).apply { if (isSupported) return result as ISettingEnvProvider? }
        // A null from isDebugBuildType means no provider was found, so the let block is skipped
        // and the result is null. Otherwise the flag picks the environment: for BUILD_TYPES
        // "monkey" the provider reports true and getPrivacyEnvProvider navigates to
        // "/Settings_privacy_debug/env". The provider is looked up twice on this path, once inside
        // isDebugBuildType and once in the let block.
        return isDebugBuildType()?.let {
            val flag = it
            provider?.getEnvProvider(flag)
        }
    }

    fun isDebugBuildType(): Boolean? {
        PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            10576,
            arrayOf<Class<*>>(),
            Boolean::class.javaObjectType
        ).apply { if (isSupported) return result as Boolean? }
        // Boolean? rather than Boolean, so a missing provider (null) can be told apart from a
        // non-debug build (false).
        return provider?.isDebugBuildType()
    }

    fun showServiceTelDialog(context: FragmentActivity, showProcess: Boolean) {
        if (PatchProxy.proxy(
                arrayOf(context, (if (showProcess) 1 else 0).toByte()),
                this,
                changeQuickRedirect,
                false,
                10561,
                arrayOf(FragmentActivity::class.java, java.lang.Boolean.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // showProcess is passed unchanged to the CustomerService the provider builds for this
        // call.
        provider?.showServiceTelDialog(context, showProcess)
    }

    fun sendServiceEmail(context: FragmentActivity, showProcess: Boolean) {
        if (PatchProxy.proxy(
                arrayOf(context, (if (showProcess) 1 else 0).toByte()),
                this,
                changeQuickRedirect,
                false,
                10562,
                arrayOf(FragmentActivity::class.java, java.lang.Boolean.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Same routing as showServiceTelDialog, but the provider ends in the email action instead
        // of the phone action.
        provider?.sendServiceEmail(context, showProcess)
    }
}
