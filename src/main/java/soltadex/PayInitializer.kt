/*
 * Runs the app's start-up setup through the single entry point init: storage, routing, logging,
 * payment types, consent-gated tracking, OAPS and analytics. init runs the steps in a fixed order,
 * starting with MMKV and ending with the consent-gated reporting in initModules. Several steps
 * check PermissionStatementHelper.isEnhanceServiceEnabled and BizHelper.isFlavorChina to decide
 * whether logging, tracking and reporting are switched on. release only closes MMKV.
 */
package soltadex

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.cdo.oaps.api.Oaps
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.config.ConfigHelper
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import app.appinfo.AppInfo
import app.log.LogRouter
import app.log.bindLogListener
import mq.WebViewContainerHelper
import net.evlato.TrackApiHelper
import pay.facade.TradeFacade
import pay.storage.CacheHelper
import pay.trace3.DradaRelReporter
import router.RouteTables
import solvilin.SolviLinManager
import java.io.File

object PayInitializer {

    /**
     * elapsedTime is used only by initModules, which reports it only when the enhance service is
     * enabled.
     */
    fun init(application: Application, elapsedTime: Long) {
        initMmkv(application)
        initARouter(application)
        initPaymentSdk(application)
        initPluginSdk(application)
        initCta(application)
        initOaps(application)
        initAnalytics(application)
        initModules(application, elapsedTime)
    }

    /**
     * Route tables are registered before ARouter.init. If init throws, the stored ARouter cache is
     * cleared and init is tried once more. A second failure is only logged, so start-up continues
     * either way.
     */
    fun initARouter(application: Application) {
        RouteTables.register()
        try {
            ARouter.init(application)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("SoltaDex", "ARouter init failed, clearing cache and retrying: ${e.message}")
            clearARouterCache(application)
            try {
                ARouter.init(application)
                PayLogUtil.logInfoWithTag("SoltaDex", "ARouter re-init succeeded after cache cleanup")
            } catch (e2: Exception) {
                PayLogUtil.logErrorWithTag("SoltaDex", "ARouter re-init failed: ${e2.message}")
            }
        }
    }

    private fun clearARouterCache(context: Context) {
        try {
            // 清除 ARouter 缓存的关键 SP keys：ROUTER_MAP、LAST_VERSION_NAME、LAST_VERSION_CODE
            val sp = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE)
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the retry that follows already sees the keys removed.
            sp.edit()
                .remove("ROUTER_MAP")
                .remove("LAST_VERSION_NAME")
                .remove("LAST_VERSION_CODE")
                .apply()
            PayLogUtil.logInfoWithTag("SoltaDex", "ARouter cache cleared successfully (ROUTER_MAP, LAST_VERSION_NAME, LAST_VERSION_CODE)")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("SoltaDex", "Failed to clear ARouter cache: ${e.message}")
        }
    }

    fun initPaymentSdk(application: Application) {
        // On the China flavor the log listener is bound only when the enhance service is enabled.
        // On every other flavor it is always bound.
        if (BizHelper.isFlavorChina()) {
            if (PermissionStatementHelper.isEnhanceServiceEnabled(application)) {
                PayLogUtil.bindLogListener(application, ConfigHelper.isLogToFile())
            }
        } else {
            PayLogUtil.bindLogListener(application, ConfigHelper.isLogToFile())
        }
    }

    fun initPluginSdk(context: Context) {
        TradeFacade.initPayType(context)
    }

    fun initAnalytics(context: Context) {
        SolviLinManager.init(context)
    }

    fun initMmkv(context: Context) {
        MMKV.initialize(context)
        // MMKV logging is switched off unless the app is debuggable.
        if (!AppContext.isDebuggable()) {
            MMKV.setLogLevel(MMKVLogLevel.LevelNone)
        }

        // If the cache cannot be opened, migration is skipped. Because the flag is never set in
        // that case, migration is tried again on a later start.
        val cache = CacheHelper.open() ?: return
        // The old pay_setting preferences are copied only once. The flag is written after the
        // import, so a run interrupted before that point repeats the import on the next start.
        if (!cache.getBoolean("migrateData", false)) {
            val sp = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE)
            cache.importFrom(sp)
            cache.putBoolean("migrateData", true)
            sp.edit().clear().apply()

            // The parent of filesDir is the app data directory, and its shared_prefs folder holds
            // the XML file behind the preferences cleared above.
            val spPath = context.filesDir.parent + "/shared_prefs/"
            val file = File(spPath, "pay_setting.xml")
            if (file.exists()) {
                file.delete()
            }
        }
    }

    fun initOaps(context: Context) {
        val appInfoHelper = AppInfo.helper
        val appId = appInfoHelper.getMetaDataString(context = context, key = "CodeOAPS")
        val secret = appInfoHelper.getMetaDataString(context = context, key = "SecretOAPS")
        Oaps.init(appId, secret)
    }

    fun initModules(application: Application, elapsedTime: Long) {
        // Both reports and the web cache clearing are skipped unless the enhance service is
        // enabled.
        if (!PermissionStatementHelper.isEnhanceServiceEnabled(application)) {
            return
        }

        DradaRelReporter.uploadElapsedTime(elapsedTime)
        DradaRelReporter.uploadDeviceInfo(application)
        WebViewContainerHelper.clearWebCache(application)
    }

    fun initCta(application: Application) {
        val ctaPass = PermissionStatementHelper.isEnhanceServiceEnabled(application)
        PayLogUtil.logInfo("ctaPass :$ctaPass")
        // Both flags follow the same rule: true when consent is given or the build is not the
        // China flavor. For example, a China build without consent passes false to both calls.
        val enableWorkMonitor = ctaPass || !BizHelper.isFlavorChina()
        TrackApiHelper.init(application, enableWorkMonitor)

        val enableLogStorage = ctaPass || !BizHelper.isFlavorChina()
        LogRouter.uploadLog(application, null, enableLogStorage)
    }

    /**
     * Counterpart of initMmkv at shutdown.
     */
    fun release() {
        MMKV.onExit()
    }
}
