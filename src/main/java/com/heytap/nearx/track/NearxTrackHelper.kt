/*
 * Sets up the tracking SDK from an Application and a TrackConfig. init pushes the env,
 * application, build info, executor and timeout into GlobalConfigHelper, then creates the Tracker
 * controller with the configured log level and optional listener. It then registers lifecycle
 * tracking, hands auto-event registration to Dispatcher, and finally runs Initializer. A
 * TrackConfig can only be made through its Builder, whose build call supplies the required
 * ApkBuildInfo.
 */
package com.heytap.nearx.track

import android.app.Application
import com.heytap.nearx.track.internal.autoevent.AutoEventRegistrar
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.utils.LogLevel
import com.heytap.nearx.track.internal.utils.Tracker
import logging.Dispatcher
import java.util.concurrent.Executor

object NearxTrackHelper {


    @JvmField
    var initialized = false


    /**
     * Stays null until init runs, since only init assigns it.
     */
    var controller: Tracker? = null
        private set

    @JvmStatic
    fun init(application: Application, trackConfig: TrackConfig) {
        // The flag is set before any configuration step runs, so it already reads true while the
        // later steps are still executing.
        initialized = true
        GlobalConfigHelper.apply {
            setEnv(trackConfig.env)
            setApplication(application)
            setBuildInfo(trackConfig.buildInfo)
            setExecutor(trackConfig.executor)
            setTimeoutMillis(trackConfig.timeoutMillis)
        }

        controller = Tracker(trackConfig.logLevel).apply {
            trackConfig.listener?.let { setListener(it) }
        }

        AppLifeManager.getInstance().register(application)

        // Runs after the controller and lifecycle registration are in place, so auto-event
        // registration can rely on them.
        Dispatcher.execute {
            AutoEventRegistrar.register()
        }

        Initializer.init(application)
    }

    class TrackConfig private constructor(builder: Builder) {
        val buildInfo = builder.apkBuildInfo
        /**
         * Each value is copied once at construction, so changing the Builder after build does not
         * alter this config.
         */
        val env = builder.getEnv()
        val listener = builder.getListener()
        val logLevel = builder.getLogLevel()
        val executor = builder.getExecutor()
        val timeoutMillis = builder.getTimeoutMillis()

        class Builder {// SDK 构建参数

            private var env: TrackEnv = TrackEnv.RELEASE

            private var listener: Tracker.Listener? = null

            private var logLevel: LogLevel = LogLevel.LEVEL_NONE

            // Stays null unless setExecutor is called; init passes it to GlobalConfigHelper
            // unchanged.
            private var executor: Executor? = null

            // 30 * 1000 = 30000 ms, i.e. a 30 second default.
            private var timeoutMillis: Int = 30 * 1000

            // Only build assigns it, so reading it before build throws
            // UninitializedPropertyAccessException.
            lateinit var apkBuildInfo: ApkBuildInfo

            /**
             * 构建实体
             * @param buildInfo ApkBuildInfo  apk构建信息
             * @return TrackConfig            构建实体
             */
            fun build(buildInfo: ApkBuildInfo): TrackConfig {
                this.apkBuildInfo = buildInfo
                return TrackConfig(this)
            }

            fun getEnv() = env

            fun getListener() = listener

            fun getLogLevel() = logLevel

            fun getExecutor() = executor

            fun getTimeoutMillis() = timeoutMillis

            fun setEnv(env: TrackEnv): Builder {
                this.env = env
                return this
            }

            /**
             * 设置Trac埋点库输出log的级别， 默认无
             * @param logLevel LogLevel 级别
             * @return Builder
             */
            fun setLogLevel(logLevel: LogLevel): Builder {
                this.logLevel = logLevel
                return this
            }

            fun setExecutor(executor: Executor): Builder {
                this.executor = executor
                return this
            }

        }
    }
}
