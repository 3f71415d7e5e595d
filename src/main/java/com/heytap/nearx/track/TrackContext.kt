/*
 * Holds the tracking state for one moduleId. This includes lazily built rule services and a health
 * checker, a module config cached in memory and backed by the database, and a counter that decides
 * when to flush by event count or elapsed time. Instances are obtained from ContextManager through
 * getInstance. Equality and hashing use moduleId alone, so two instances for the same module
 * compare equal.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.cloudctrl.BlackEventRuleService
import com.heytap.nearx.track.internal.cloudctrl.EventRuleService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.cloudctrl.VisualWhiteEventRuleService
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.upload.TrackUploadManager
import logging.Dispatcher
import troublectrl.HealthChecker
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

internal class TrackContext(val moduleId: Long) {

    internal val eventRuleService: EventRuleService by lazy {
        EventRuleService(moduleId)
    }

    internal val blackEventRuleService: BlackEventRuleService by lazy {
        BlackEventRuleService(moduleId)
    }

    internal val visualWhiteEventRuleService: VisualWhiteEventRuleService by lazy {
        VisualWhiteEventRuleService(moduleId)
    }

    internal val healthChecker: HealthChecker by lazy {
        HealthChecker(moduleId)
    }

    /**
     * This is only written through setModuleConfig, so the rule there that a database read never
     * overwrites an existing value holds.
     */
    private var moduleConfig: ModuleConfig? = null

    /**
     * Counts events since the last reset, and lastResetTime marks when that window started.
     */
    private val count: AtomicInteger = AtomicInteger()
    private val lastResetTime = AtomicLong(System.currentTimeMillis())
    private val exceptionCollector: TrackExceptionCollector = TrackExceptionCollector.get(
        GlobalConfigHelper.application,
        moduleId
    )

    /**
     * Returns the cached config at once when present. Otherwise it queries the database and passes
     * the callback whatever is cached afterwards, which stays null if no row exists.
     */
    fun getConfig(callback: (ModuleConfig?) -> Unit) {
        if (moduleConfig != null) {
            callback(moduleConfig)
            return
        }
        TrackDbManager.instance.moduleConfigIO.queryModuleConfig(moduleId) {
            // A stored row only fills an empty cache, so a config set earlier with updateDb takes
            // precedence over the database copy.
            it?.let { config ->
                setModuleConfig(config, false)
            }
            callback(moduleConfig)
        }
    }

    /**
     * Returns null when the exception collector has no current info.
     */
    val currentProcess: CaptchaRouter?
        get() = exceptionCollector.currentInfo()?.process

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TrackContext
        return moduleId == other.moduleId
    }

    override fun hashCode(): Int {
        return moduleId.hashCode()
    }

    fun shouldFlush(increment: Int): Boolean {

        // Either rule alone triggers a flush. With a threshold of 100, a count of 95 plus an
        // increment of 10 gives 105, which flushes even if little time has passed.
        val curCount = count.addAndGet(increment)
        val curTime = System.currentTimeMillis()

        val fullCount = curCount >= (SDKConfigService.instance.uploadCountThreshold)
        // abs makes a backwards clock step larger than the interval also count as elapsed.
        val fullTime = abs((curTime - lastResetTime.get())) > (SDKConfigService.instance.uploadIntervalTime)

        if (fullCount || fullTime) {

            Dispatcher.log(
                "moduleId=[$moduleId], 满条数规则=[${fullCount}], 满时间规则=[${fullTime}]",
                "TrackCount"
            )

            // Resetting here starts a new window, so the next call counts from zero against a
            // fresh start time.
            resetCount()

            return true
        }
        return false
    }
    fun resetCount() {
        count.set(0)
        lastResetTime.set(System.currentTimeMillis())
    }

    fun addProcess(process: CaptchaRouter) {
        exceptionCollector.add(process)
    }

    fun upload() {
        TrackUploadManager.upload(
            listOf(
                moduleId
            )
        )
    }

    /**
     * With updateDb, the new config always replaces the cache and is written to the database.
     * Without it, the config is only taken when nothing is cached yet.
     */
    @Synchronized
    fun setModuleConfig(moduleConfig: ModuleConfig, updateDb: Boolean) {
        if (updateDb) {
            this.moduleConfig = moduleConfig
            TrackDbManager.instance.moduleConfigIO.insertModuleConfig(moduleConfig, null)
        } else {
            if (this.moduleConfig == null) {
                this.moduleConfig = moduleConfig
            }
        }
    }

    companion object {

        @JvmStatic
        fun getInstance(moduleId: Long): TrackContext {
            return ContextManager.instance.getContext(moduleId)
        }

        fun getCurrentContext(): TrackContext? {
            val moduleId = CheckSafeTask.currentAppId
            // A currentAppId of 0 means there is no current module, so no context is fetched for
            // it.
            return if (moduleId == 0L) {
                null
            } else {
                getInstance(moduleId)
            }
        }

    }

}
