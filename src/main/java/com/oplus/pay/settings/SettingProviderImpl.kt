/*
 * Implements ISettingProvider for the settings module and is registered with ARouter under
 * "/Settings/setting_feed_back", the path PaySettingsFacade resolves. Each override first lets
 * PatchProxy handle the call through the companion's changeQuickRedirect, then forwards to a
 * helper. Web pages, country pages, build-type checks and environment lookups go to
 * SettingsWebLauncher. Customer service calls and emails go to a new CustomerService built for
 * each call, feedback goes to FeedbackLauncher, and process status queries go to a repository that
 * is created once per instance. That repository is the only state the class holds.
 */
package com.oplus.pay.settings

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.settings.provider.ISettingEnvProvider
import com.oplus.pay.settings.provider.ISettingProvider
import app.settings.repository.SettingsRemoteSourceImpl
import app.settings.repository.SettingsRepository
import app.settings.repository.SettingsRepositoryImpl

@Route(path = "/Settings/setting_feed_back")
class SettingProviderImpl : ISettingProvider {
    /**
     * Kept in the companion, so a single patch field is shared by every instance of the provider.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Built in init from SettingsRepositoryImpl over SettingsRemoteSourceImpl and never replaced;
     * queryProcessStatus is its only user in this class.
     */
    private val service: SettingsRepository

    init {
        service = SettingsRepositoryImpl(SettingsRemoteSourceImpl())
    }

    override fun openFeedback(context: Activity, countryCode: String, debug: Boolean, token: String, processToken: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(context, countryCode, (if (debug) 1 else 0).toByte(), token, processToken),
                this,
                changeQuickRedirect,
                false,
                10585,
                arrayOf<Class<*>>(Activity::class.java, String::class.java, java.lang.Boolean.TYPE, String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // countryCode selects the launcher instance through getInstance and is not passed again to
        // openFeedback.
        FeedbackLauncher.getInstance(countryCode).openFeedback(context, debug, token, processToken)
    }

    override fun openUrl(context: Context, keepAliveUrl: String?, countryCode: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, keepAliveUrl, countryCode),
                this,
                changeQuickRedirect,
                false,
                10592,
                arrayOf<Class<*>>(Context::class.java, String::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // keepAliveUrl becomes the url of the country page; the launcher opens nothing when it is
        // null, and unlike openWebPage it does not set up the web runtime first.
        SettingsWebLauncher.openCountryPage(context, keepAliveUrl, countryCode)
    }

    override fun isDebugBuildType(): Boolean {
        PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 10595, arrayOf<Class<*>>(), java.lang.Boolean.TYPE).apply { if (isSupported) return (result as Boolean) }
        // True when the build type is debug, monkey or launcher. The facade passes this
        // value on as the debug flag to getEnvProvider.
        return SettingsWebLauncher.isDebugBuildType()
    }

    override fun openWebPage(context: Context, keepAliveUrl: String?, connector: String?, userToken: Boolean) {
        if (PatchProxy.proxy(
                arrayOf(context, keepAliveUrl, connector, (if (userToken) 1 else 0).toByte()),
                this,
                changeQuickRedirect,
                false,
                10593,
                arrayOf(Context::class.java, String::class.java, String::class.java, java.lang.Boolean.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // connector and userToken are passed by position, so the launcher receives them as the
        // page title and the show-title flag.
        SettingsWebLauncher.openWebPage(context, keepAliveUrl, connector, userToken)
    }

    override fun showServiceTelDialog(context: FragmentActivity, showProcess: Boolean) {
        if (PatchProxy.proxy(arrayOf(context, (if (showProcess) 1 else 0).toByte()), this, changeQuickRedirect, false, 10588, arrayOf(FragmentActivity::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            return
        }
        // The service phone dialog goes to the service-click action, with showProcess passed through.
        CustomerService(context, showProcess).onServiceClick()
    }

    override fun sendServiceEmail(context: FragmentActivity, showProcess: Boolean) {
        if (PatchProxy.proxy(arrayOf<Any>(context, (if (showProcess) 1 else 0).toByte()), this, changeQuickRedirect, false, 10589, arrayOf<Class<*>>(FragmentActivity::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            return
        }
        // The service email goes to the email-click action, with showProcess passed through.
        CustomerService(context, showProcess).onEmailClick()
    }

    override fun queryProcessStatus(processToken: String, payType: String, status: String, country: String ): LiveData<Resource<Any>> {
        PatchProxy.proxy(
            arrayOf<Any>(processToken, payType, status, country),
            this,
            changeQuickRedirect,
            false,
            10586,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java),
            LiveData::class.java
        ).apply { if (isSupported) return (result as LiveData<Resource<Any>>) }
        // The repository's LiveData is handed back unchanged, so callers of the facade observe the
        // repository result directly.
        return service.queryProcessStatus(processToken, payType, status, country)
    }

    override fun showDialog(context: FragmentActivity,connector: String?) {
        if (PatchProxy.proxy( arrayOf<Any?>(context,connector),this,changeQuickRedirect,false,10590,arrayOf<Class<*>>(FragmentActivity::class.java,String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Opens the same service-click action as showServiceTelDialog, with showProcess fixed to
        // false.
        CustomerService(context, false).onServiceClick()
    }

    /**
     * Does nothing; all setup this class needs happens in the init block when the instance is
     * constructed.
     */
    override fun init(context: Context?) {}
    override fun getEnvProvider(debug: Boolean): ISettingEnvProvider? {
        PatchProxy.proxy(arrayOf<Any>((if (debug) 1 else 0).toByte()), this, changeQuickRedirect, false, 10594, arrayOf<Class<*>>(java.lang.Boolean.TYPE), ISettingEnvProvider::class.java).apply { if (isSupported) return result as ISettingEnvProvider? }
        // debug chooses between the debug and the normal privacy environment routes; the facade
        // supplies it from isDebugBuildType.
        return SettingsWebLauncher.getPrivacyEnvProvider(debug)
    }
}
