/*
 * Keeps the remote configuration for one appId: a RemoteConfigStore is filled by subscriptions to
 * a GlobalDomainControl (area hosts) and an AppConfigControl (app config, flexible config, event
 * rules, event blacklist), and the RemoteConfigApi getters read from that store. init has to run
 * first, because it creates both controls, subscribes at once and again 3 seconds later on the
 * handler, then loads the first-request-event-rule flag from preferences. A successful event-rule
 * delivery sets the upload-allowed state, notifies the callback and stores each rule's
 * bitMapConfig in preferences. getSpEventDccConfig reads those stored bits back, while
 * getEventDccConfig decodes the live rules.
 */
package com.oplus.nearx.track.internal.remoteconfig

import android.os.Handler

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.DeferredLogRunner
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.control.AppConfigControl
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalDomainControl
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.LogContext

import configstore.RemoteConfigStore

import track.model.EventDccConfig

import logging.LogManager

import kotlin.Pair
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

internal class RemoteAppConfigManager(private val handler: Handler, val appId: Long) : RemoteConfigApi {

    /**
     * Starts false and becomes true only after the event-rule subscription succeeds; nothing in
     * this class sets it back to false.
     */
    private var isUploadAllowed = false
    private var eventRuleInitialized = false
    private var callback: RemoteConfigCallback? = null
    private val configStore = RemoteConfigStore()
    /**
     * Computed at construction from whatever the store already holds, so configStore must stay
     * declared above this field. It is recomputed each time a new app config arrives.
     */
    private var hashUploadTime = calcHashUploadTime()
    private var globalDomainControl: GlobalDomainControl? = null
    private var appConfigControl: AppConfigControl? = null

    private fun checkGlobalDomainControlUpdate(isTestDevice: Boolean) {
        // Does nothing until initGlobalDomainControl has created the control.
        globalDomainControl?.let {
            it.subscribeAreaHost { domainEntityList ->
                DeferredLogRunner.post {
                    LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $domainEntityList")
                }
                // Area hosts go straight into the store; no other state changes here.
                configStore.updateAreaHosts(domainEntityList)
            }
        }
    }

    /**
     * Runs once right away and again after the 3-second delay, so each subscribe call on
     * appConfigControl is made twice per init. Does nothing before initAppConfigControl.
     */
    private fun checkAppConfigControlUpdate(isTestDevice: Boolean) {
        appConfigControl?.subscribeAppConfig { appConfig ->
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $appConfig")
            configStore.updateAppConfig(appConfig)
            // The hash bounds come from appConfig, so the random interval is drawn again whenever
            // it changes.
            hashUploadTime = calcHashUploadTime()
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime")
            LogContext.getLogger().debug("RemoteConfigManager", "isSupportHLog--->${LogManager.getInstance().isSdkAvailable()},enableHLog--->${appConfig.enableHLog}")
            // HLog is set up only when the SDK is present and the config enables it. A later
            // config with enableHLog false does not turn upload off here.
            if(LogManager.getInstance().isSdkAvailable() && appConfig.enableHLog){
                LogManager.getInstance().init(GlobalConfigHelper.getContext())
                LogManager.getInstance().setUploadEnabled(appConfig.enableHLog)
            }
            LogContext.getLogger().debug("HLog", "appId=[$appId], HLog function is ${appConfig.enableHLog}")
        }
        appConfigControl?.subscribeAppConfigFlexible {
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfigFlexibleEntity success... appConfigFlexibleEntity result: $it")
            configStore.updateAppConfigFlexible(it)
            // 不上传，就更新数据，其他时候不更新数据
            if (!it.enableUploadTrack) {
                appConfigControl?.checkUpdate()
            }
        }
        appConfigControl?.subscribeEventRules({
            configStore.updateEventRules(it)
            // A non-empty rule list clears the first-request flag in both TrackApi and
            // preferences, but only if it was set. An empty list sets it to true again.
            if (it.isNotEmpty()) {
                if (TrackApi.getInstance(appId).isFirstRequestEventRule()) {
                    TrackApi.getInstance(appId).setFirstRequestEventRule(false)
                    SharePreferenceHelper.getAppSp(appId).putBoolean("is_first_request_event_rule", false)
                }
            } else {
                TrackApi.getInstance(appId).setFirstRequestEventRule(true)
                SharePreferenceHelper.getAppSp(appId).putBoolean("is_first_request_event_rule", true)
                LogContext.getLogger().info("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result is empty allow upload")
            }
            // Fires on every successful delivery, including an empty list. If setCallback was not
            // called beforehand, nobody is notified.
            callback?.onSuccess(appId)
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $it")
            isUploadAllowed = true
            eventRuleInitialized = true
            // Runs on LogContext's executor, so the stored bitmaps may lag slightly behind the
            // rules in the store.
            LogContext.execute {
                saveEventRuleDcc()
            }
        }, {
            // On error, isUploadAllowed and eventRuleInitialized stay as they were.
            callback?.onFailure(appId)
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] eventRule subscribe error: ${it.message}")
        })
        appConfigControl?.subscribeEventBlacklist {
            configStore.updateEventBlacklist(it)
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $it")
        }
    }

    /**
     * Draws a random interval in [lower, upper). The lower bound is the smaller hash bound, raised
     * to the global interval. The upper bound is the larger hash bound, raised to at least lower +
     * 1000, so the range is never empty. Example: from=60000, until=30000, global=45000 gives a
     * lower bound of 45000, an upper bound of 60000, and a result in [45000, 60000). With
     * from=until=10000 and global=20000, the range is [20000, 21000).
     */
    private fun calcHashUploadTime(): Long {
        val from = configStore.appConfig.hashTimeFrom
        val until = configStore.appConfig.hashTimeUntil
        val globalTime = RemoteGlobalConfigManager.getUploadIntervalTime()

        val minHashTime = min(from, until).coerceAtLeast(globalTime)
        val maxHashTime = max(from, until).coerceAtLeast(minHashTime + 1000)
        return Random.nextLong(minHashTime, maxHashTime)
    }

    private fun initAppConfigControl(isTestDevice: Boolean) {
        // Replaces any earlier control, so a second init drops the reference to the old one.
        appConfigControl = AppConfigControl(appId, isTestDevice)
        checkAppConfigControlUpdate(isTestDevice)

        // SDK初始化，延时3S查询一次(接收结果后更新)
        handler?.postDelayed({
            LogContext.getLogger().debug("RemoteConfigManager", "init appConfigControl starting... delay 3S")
            checkAppConfigControlUpdate(isTestDevice)
        }, 3000L)
    }

    private fun initGlobalDomainControl(isTestDevice: Boolean) {
        // Called from init and again from reInitGlobalDomainControl, and each call builds a fresh
        // control.
        globalDomainControl = GlobalDomainControl(appId, isTestDevice)
        checkGlobalDomainControlUpdate(isTestDevice)

        // SDK初始化，延时3S查询一次(接收结果后更新)
        handler?.postDelayed({
            LogContext.getLogger().debug("RemoteConfigManager", "init GlobalDomainControl starting... delay 3S")
            checkGlobalDomainControlUpdate(isTestDevice)
        }, 3000L)
    }

    private fun saveEventRuleDcc() {
        TrackApi.getInstance(appId).getRemoteConfig().getEventRules().forEach { (key, rule) ->
            if (rule != null && (SharePreferenceHelper.getAppSp(appId).getLong("${key}_dcc", 0) != 0L || rule.bitMapConfig != 0L)) {
                SharePreferenceHelper.getAppSp(appId).putLong("${key}_dcc", rule.bitMapConfig)
            }
        }
    }

    override val productKey: String
        get() = configStore.productKey

    override fun getUploadIntervalTime(): Long {
        // Takes the larger of the global and app intervals, with a floor of 1000 ms. Example:
        // global 30000 and app 60000 give 60000. If both are 0, the result is 1000.
        val uploadIntervalTime = max(RemoteGlobalConfigManager.getUploadIntervalTime(), configStore.appConfig.uploadIntervalTime).coerceAtLeast(1000L)
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getUploadIntervalTime: $uploadIntervalTime")
        return uploadIntervalTime
    }

    override val balanceHeadSwitch: Long
        get() {
            LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getBalanceHeaderSwitch: ${configStore.appConfig.balanceHeadSwitch}")
            return configStore.appConfig.balanceHeadSwitch
        }

    override fun getEventRules(): Map<String, EventRuleEntity?> = configStore.eventRules

    override fun getProductVersions(): List<Pair<String, Int>> {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] ===getProductVersion===")
        val versions = mutableListOf<Pair<String, Int>>()
        // Entries come in the order global, domain, app. Any source that is missing is skipped, so
        // the list can be empty.
        RemoteGlobalConfigManager.getProductVersion()?.let { versions.add(it) }
        globalDomainControl?.versionInfo?.let { versions.add(it) }
        appConfigControl?.versionInfo?.let { versions.add(it) }
        return versions
    }

    override fun getBalanceFlushIntervalTime(): Long {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getBalanceFlushIntervalTime: ${configStore.appConfig.balanceFlushIntervalTime}")
        return configStore.appConfig.balanceFlushIntervalTime
    }

    override fun getDisableNetConnectedFlush(): Boolean {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getDisableNetConnectedFlush: ${configStore.appConfig.disableNetConnectedFlush}")
        return configStore.appConfig.disableNetConnectedFlush
    }

    override fun reInitGlobalDomainControl() {
        // Counts as a test device if either the scan-mode preference or GlobalConfigHelper says
        // so.
        val isTestDevice = SharePreferenceHelper.getGlobalSp().getBoolean("enableScanTestDeviceMode", false) || GlobalConfigHelper.isTestDevice()
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isTestDevice=[$isTestDevice] reInitGlobalDomainControl")
        // Product key and host key are cleared before the new control is built, so their getters
        // return an empty string until fresh data arrives.
        configStore.updateProductKey("")
        configStore.updateHostKey("")
        initGlobalDomainControl(isTestDevice)
    }

    override fun isEnableHLog(): Boolean {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] isEnableHLog: ${configStore.appConfig.enableHLog}")
        return configStore.appConfig.enableHLog
    }

    override fun init(isTestDevice: Boolean) {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]")
        // The domain control is created before the app-config control. Both must exist before the
        // version check below.
        initGlobalDomainControl(isTestDevice)
        initAppConfigControl(isTestDevice)

        if (appConfigControl?.versionInfo?.second == 0) {
            SharePreferenceHelper.getAppSp(appId).putBoolean("is_first_request_event_rule", true)
        }
        TrackApi.getInstance(appId).setFirstRequestEventRule(SharePreferenceHelper.getAppSp(appId).getBoolean("is_first_request_event_rule", true))
    }

    override fun getEventDccConfig(eventGroup: String, eventId: String): EventDccConfig {
        // The key is "<eventGroup>_<eventId>". When no rule matches, the EventDccConfig default is
        // returned.
        return TrackApi.getInstance(appId).getRemoteConfig().getEventRules()["${eventGroup}_$eventId"]?.let {
            // Bit 0 is net, bit 1 balance, bit 2 head and bit 3 cache. Example: bitMapConfig 5
            // (binary 0101) gives net=true, balance=false, head=true, cache=false.
            val enableNet = (it.bitMapConfig shr 0) and 1 != 0L
            val enableBalance = (it.bitMapConfig shr 1) and 1 != 0L
            val enableHead = (it.bitMapConfig shr 2) and 1 != 0L
            val enableCache = (it.bitMapConfig shr 3) and 1 != 0L
            EventDccConfig(enableNet, enableBalance, enableHead, enableCache)
        } ?: EventDccConfig()
    }

    override fun isBalanceSwitch(): Boolean {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getBalanceSwitch: ${configStore.appConfig.balanceSwitch}")
        return configStore.appConfig.balanceSwitch
    }

    override fun isUploadAllowed(): Boolean = isUploadAllowed

    override fun getHashUploadIntervalTime(): Long {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getHashUploadIntervalTime: $hashUploadTime")
        return hashUploadTime
    }

    override fun isEnableFlush(): Boolean {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] getEnableFlush: ${configStore.appConfig.enableFlush}")
        return configStore.appConfig.enableFlush
    }

    /**
     * Returns only the app-config control's version, unlike getProductVersions, and is null before
     * init.
     */
    override fun getProductVersion(): Pair<String, Int>? = appConfigControl?.versionInfo

    override fun notifyUpdate(productId: String, productVer: Int) {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] ===notifyUpdate===")
        // Forwarded to the global manager and to both controls. A control that does not exist yet
        // is skipped.
        RemoteGlobalConfigManager.notifyUpdate(productId, productVer)
        globalDomainControl?.updateProductConfig(productId, productVer)
        appConfigControl?.updateProductConfig(productId, productVer)
    }

    override fun getEventBlacklist(): Map<String, EventBlackEntity?> = configStore.eventBlacklist

    override fun getHostKey(): String = configStore.hostKey

    override fun getSpEventDccConfig(eventGroup: String, eventId: String): EventDccConfig {
        // Reads the value saveEventRuleDcc stored under "<rule key>_dcc" and decodes the bits the
        // same way as getEventDccConfig. A missing entry reads as 0, which makes all four flags
        // false.
        val bitMapConfig = SharePreferenceHelper.getAppSp(appId).getLong("${eventGroup}_${eventId}_dcc", 0L)
        LogContext.getLogger().debug("TrackToDccHelper", "sp bitMapConfig $bitMapConfig", null)
        val enableNet = (bitMapConfig shr 0) and 1 != 0L
        val enableBalance = (bitMapConfig shr 1) and 1 != 0L
        val enableHead = (bitMapConfig shr 2) and 1 != 0L
        val enableCache = (bitMapConfig shr 3) and 1 != 0L
        return EventDccConfig(enableNet, enableBalance, enableHead, enableCache)
    }

    override fun setCallback(callback: RemoteConfigCallback) {
        // Replaces any earlier callback, so only the latest one is notified.
        this.callback = callback
    }

    override fun isEnableUploadTrack(): Boolean {
        LogContext.getLogger().debug("RemoteConfigManager", "appId=[$appId] enableUploadTrack: ${configStore.appConfigFlexible.enableUploadTrack}")
        // Reads the flexible config, not appConfig.
        return configStore.appConfigFlexible.enableUploadTrack
    }

    companion object
}
