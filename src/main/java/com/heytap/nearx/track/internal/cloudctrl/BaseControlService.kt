/*
 * Wraps one configured cloud-config controller per product id. The constructor builds it from the
 * shared logger and environment, the caller's parser and service classes, and any bundled defaults
 * under track_default that match the id. Subclasses then get typed services through createService
 * and poll with checkUpdate. The companion sets the environment and asset list once, before any
 * instance is built. It also keeps a registry keyed by productId, which subclasses fill by calling
 * register.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.device.a_2
import com.heytap.nearx.track.TrackConfig
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import xb.Dispatcher
import java.io.File
import java.util.concurrent.ConcurrentHashMap

abstract class BaseControlService(
        protected val productId: String,
        parser: ServiceParams) {
    private val application: Application = GlobalConfigHelper.getContext()
    private val cloudConfigCtrl: CloudConfigCtrl
    private var lastUpdateTime: Long = 0

    init {
        val ctrlBuilder = CloudConfigCtrl.a_2()
                .b(TrackConfig.manifestVersion)
                .a(env)
                .j(LogLevel.LEVEL_VERBOSE)
                .i(logger)
                .m(productId)
                .n(a_2(
                        region = PhoneMsgUtil.region))
                .f(parser.parser, *parser.service)
                .g()
        // Keeps only bundled defaults whose path contains the productId without its "compass_"
        // prefix, not adjoined by other digits; "compass_42" keeps paths with "42" but not "142".
        val idPattern = Regex("(?<!\\d)" + Regex.escape(productId.removePrefix("compass_")) + "(?!\\d)")
        // Shadows the companion list and stays null when that listing was null; each entry is a
        // full asset path such as track_default/<name>.
        val assetFiles = assetFiles?.filter { idPattern.containsMatchIn(it) }?.toTypedArray()
        // Bundled defaults are handed to the builder only when at least one path matched.
        if (!assetFiles.isNullOrEmpty()) {
            Dispatcher.getLogger().printMessage("BaseControlService", "productId of [$productId], localAssets " +
                    "is [" + assetFiles.contentToString() + "]!")
            ctrlBuilder.h(*assetFiles)
        }
        cloudConfigCtrl = ctrlBuilder
                .l(NetworkChecker())
                .c(application)
    }

    /**
     * Returns true only when more than 30 minutes (1,800,000 ms) have passed since the last
     * success and s() returns true. Only a success moves the timestamp, so after a false result
     * the next call tries again at once. lastUpdateTime starts at 0, so the first call always
     * passes the time test. abs lets a clock set backwards still pass: now = last - 2,000,000
     * gives a delay of 2,000,000.
     */
    protected fun checkUpdate(): Boolean {
        val currentTime = System.currentTimeMillis()
        val delay = Math.abs(currentTime - lastUpdateTime)
        var call = false
        if (delay > (30 * 60 * 1000L) && cloudConfigCtrl.s()) {
            Dispatcher.getLogger().printMessage("BaseControlService", "productId of [$productId], checkUpdate success!")
            lastUpdateTime = currentTime
            call = true
        }
        return call
    }

    protected fun <T> createService(serviceClazz: Class<T>): T = cloudConfigCtrl.w(serviceClazz)

    fun getVersionInfo(): Pair<String, Int> = cloudConfigCtrl.d0()

    fun notifyUpdate(version: Int) {
        Dispatcher.getLogger().printMessage("BaseControlService", "productId of [$productId], notifyUpdate version=[$version]")
        cloudConfigCtrl.X(version)
    }

    companion object {

        private val serviceRegistry = ConcurrentHashMap<String, BaseControlService>()

        val registry: ConcurrentHashMap<String, BaseControlService>
            get() = serviceRegistry

        private val logger = LogAdapter()
        private val env: Env
        // 本地默认兜底的资源，位于assets目录下的track_default目录
        private val assetFiles: Array<String>?

        fun register(service: BaseControlService) {
            // A second service with the same productId replaces the first.
            registry[service.productId] = service
        }

        init {
            val trackEnv =  GlobalConfigHelper.getEnv()
            env = when (trackEnv) {
                TrackEnv.TEST -> Env.TEST
                else -> Env.RELEASE
            }
            // Paths are prefixed with the directory so the builder can open them from the assets
            // root.
            assetFiles = GlobalConfigHelper.getContext().assets.list("track_default")?.map { "track_default" + File.separator + it }?.toTypedArray()
        }
    }
}
