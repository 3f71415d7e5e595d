/*
 * Subscribes callers to four per-business remote configuration keys: app config, its flexible
 * variant, a ban list and event rules. Each key string embeds the business id, and getConfigKeys
 * hands all four to BaseControl. BaseControl uses them when it lazily builds the shared
 * TangramConfigCtrl, which happens the first time configCtrl is read. Each subscribe method passes
 * an interface class and its key to configCtrl.v and stores the returned handle in its own field.
 * A later call to the same method replaces the stored handle.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.observable.a_2
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IAppConfigFlexibleService
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IAppConfigService
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventBlackEntityService
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventRuleService
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * The product id depends on testMode: businessId 42 gives compass_42_test in test mode and
 * compass_42 otherwise. isRelease is the inverse of testMode, so a test-mode control is built as
 * non-release, against the app region from GlobalConfigHelper.
 */
internal class AppConfigControl internal constructor(private val businessId: Long, testMode: Boolean) :
    BaseControl(businessId = businessId,
        productId = if (testMode) "compass_%s_test".format(businessId) else "compass_%s".format(businessId),
        region = GlobalConfigHelper.getAppRegion(), isRelease = !testMode) {

    /**
     * Each field holds the handle from the latest call of its subscribe method, and stays null if
     * that call never ran or its data was null.
     */
    private var appConfigSubscription: a_2? = null
    private var flexibleSubscription: a_2? = null
    private var blackSubscription: a_2? = null
    private var ruleSubscription: a_2? = null

    //app配置
    private val configKey: String = "BUSINESS_%s_CONFIG".format(businessId)
    // app配置【可变参数属性】
    private val flexibleConfigKey: String =
        "BUSINESS_%s_CONFIG_FLEXIBLE".format(businessId)
    // 黑名单
    private val blackListKey: String =
        "BUSINESS_%s_BanList_V3".format(businessId)
    // 事件规则
    private val eventRuleKey: String =
        "BUSINESS_%s_EventRule_V3".format(businessId)

    /**
     * A fresh list in this order: event rule, app config, flexible config, ban list; BaseControl
     * reads it once, when its lazy controller is first built.
     */
    override fun getConfigKeys(): ArrayList<String> {

        return arrayListOf<String>().also {
            it.add(eventRuleKey)
            it.add(configKey)
            it.add(flexibleConfigKey)
            it.add(blackListKey)
        }
    }

    /**
     * 订阅app配置
     */
    fun subscribeAppConfigEntityControl(subscriber: (AppConfigEntity) -> Unit) {
        // If data is null the safe calls skip the rest, the field becomes null and the subscriber
        // is never invoked; the trailing lambda only logs the error message at debug level and
        // does not rethrow.
        appConfigSubscription = configCtrl.v(
            IAppConfigService::class.java,
            configKey,
            1
        ).data
            ?.l(Scheduler.c.b())
            ?.j(subscriber) {
                getLogger().d(TAG, msg = "appConfig subscribe error: ${it.message}")
            }
    }


    /**
     * 订阅app设置灵活配置
     */
    fun subscribeAppConfigFlexibleEntityControl(subscriber: (AppConfigFlexibleEntity) -> Unit) {
        flexibleSubscription = configCtrl.v(
            IAppConfigFlexibleService::class.java,
            flexibleConfigKey,
            1
        ).data
            ?.l(Scheduler.c.b())
            ?.j(subscriber) {
                getLogger().d(TAG, msg = "appFlexibleConfig subscribe error: ${it.message}")
            }
    }

    /**
     * 订阅黑名单配置
     */
    fun subscribeBlackEntityControl(subscriber: (List<EventBlackEntity>) -> Unit) {
        blackSubscription = configCtrl.v(
            IEventBlackEntityService::class.java,
            blackListKey,
            1
        ).data
            ?.l(Scheduler.c.b())
            ?.j(subscriber) {
                getLogger().d(TAG, msg = "blackEntity subscribe error: ${it.message}")
            }
    }

    /**
     * 事件规则
     */
    fun subscribeEventRule(subscriber: (List<EventRuleEntity>) -> Unit, error: (Throwable) -> Unit) {
        // Unlike the other three subscribe methods, errors go to the caller's error callback
        // instead of being logged here, so the caller decides how a failure is handled.
        ruleSubscription = configCtrl.v(
            IEventRuleService::class.java,
            eventRuleKey,
            1
        ).data
            ?.l(Scheduler.c.b())
            ?.j(subscriber, error)
    }

    companion object {
        private const val TAG = "AppConfigControl"
    }
}
