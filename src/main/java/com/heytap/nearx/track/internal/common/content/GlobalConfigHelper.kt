package com.heytap.nearx.track.internal.common.content

import android.app.Application
import android.content.Context
import com.heytap.nearx.track.ApkBuildInfo
import com.heytap.nearx.track.internal.common.TrackEnv
import java.util.concurrent.Executor

/**
 * What the tracking SDK was started with: the application, its build facts, the environment, the
 * executor and the request timeout. Set once by NearxTrackHelper.init.
 */
object GlobalConfigHelper {
    private const val SDK_VERSION = "1.0.0"

    /** Shortest gap between two client-visit events, in milliseconds. */
    private const val CLIENT_VISIT_DURATION = 30 * 60 * 1000L

    private var currentEnv = TrackEnv.RELEASE

    lateinit var application: Application
        private set

    lateinit var apkBuildInfo: ApkBuildInfo
        private set

    var executor: Executor? = null
        private set

    var timeoutMillis = 30 * 1000
        private set

    @get:JvmName("currentEnv")
    val env: TrackEnv
        get() = currentEnv

    val instance: GlobalConfigHelper
        get() = this

    /** The app facts the requests carry. */
    val configuration = Configuration()

    fun setEnv(env: TrackEnv) {
        currentEnv = env
    }

    fun getEnv(): TrackEnv = currentEnv

    fun setApplication(application: Application) {
        this.application = application
    }

    fun setBuildInfo(buildInfo: ApkBuildInfo) {
        apkBuildInfo = buildInfo
    }

    fun setExecutor(executor: Executor?) {
        this.executor = executor
    }

    fun setTimeoutMillis(timeoutMillis: Int) {
        this.timeoutMillis = timeoutMillis
    }

    fun getContext(): Application = application

    fun context(): Context = application

    /** The context whose files all of the app's processes share. */
    fun getCrossProcessContext(): Context = application.applicationContext

    fun getClientVisitDuration(): Long = CLIENT_VISIT_DURATION

    class Configuration {
        fun getSdkVersion(): String = SDK_VERSION

        fun getOpenId(): String = apkBuildInfo.openId?.toString().orEmpty()

        fun getRegion(): String = apkBuildInfo.areaCode.name

        fun getSdkKey(): String = apkBuildInfo.appKey.orEmpty()
    }
}
