/*
 * Supplies the cloud-config controller with a host string and a bundled fallback config. When b
 * receives the controller, the provider keeps it. If a resource named hardcode_ plus the
 * configured host can be opened, its bytes go to the controller inside a BundledConfigSource. Each
 * call to a resolves the domain and appends the status suffix. It asks AreaHostResolver again only
 * when the network is usable and a changed country, a failed pattern check or the default-host
 * flag calls for it.
 */
package app.cloudconfig.domain

import app.network.host.AreaHostResolver
import app.network.host.CloudConfigStatus
import cloudconfig.CloudConfigProvider
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.c_2
import com.oplus.nearx.cloudconfig.api.n_2
import com.oplus.nearx.cloudconfig.stat.a_2
import java.io.InputStream
import logging.DomainLogger

class HostConfigProvider : c_2 {

    /**
     * Holds the country value that the current cdnDomain was resolved for. Like cdnDomain it is
     * volatile, so writes made in resolveDomain are visible to other threads.
     */
    @Volatile
    private var cachedDomain: String = ""

    @Volatile
    private var cdnDomain: String = ""

    private val hardcodePrefix = "hardcode_"

    private var cloudConfig: CloudConfigCtrl? = null

    override fun b(cloudConfig: CloudConfigCtrl) {
        this.cloudConfig = cloudConfig
        val logger = cloudConfig.E()
        openHardcodeStream(cloudConfig.v(), logger)?.also { stream ->
            cloudConfig.q(BundledConfigSource(stream.readBytes(), cloudConfig))
            stream.close()
        }
        logger.debug(
            "DynamicAreaHost",
            ">>>>> 初始化域名服务，默认国家码为： ${cloudConfig.Y()}<"
        )
    }

    /**
     * Gets the current host string.
     */
    override fun a(): String {
        val host = resolveDomain()
        // An empty domain returns an empty string, so the suffix is never returned on its own.
        return if (host.isNotEmpty()) host + CloudConfigStatus.getSuffix() else ""
    }

    private fun openHardcodeStream(isUseResFile: Boolean, logger: DomainLogger): InputStream? {
        val configName = hardcodePrefix + AreaHostResolver.getConfigHost()


        return if (isUseResFile) {
            try {
                CloudConfigProvider.openResource(this, configName)
            } catch (exception: Exception) {
                logger.error("DynamicAreaHost", "无可用hardcode 配置:$configName, $exception")
                null
            }
        } else {
            // Returns null when the resource is missing or no class loader is available; nothing
            // is logged on this path.
            this.javaClass.classLoader?.getResourceAsStream(configName)
        }


    }

    private fun resolveDomain(): String {
        // Before b has stored a controller, the last cached domain is returned without any
        // resolution.
        val ctrl = cloudConfig ?: return cdnDomain

        val country = ctrl.Y()
        val logger = ctrl.E()
        val isNetworkReady = CloudConfigStatus.isNetworkReady(ctrl.C())
        val isNetworkAvailable = ctrl.M()
        val isDifferentCountry = country != cachedDomain
        val isInvalidCdn = !a_2.h.d().matches(cdnDomain)
        if (isNetworkAvailable && isNetworkReady
            && (isDifferentCountry || isInvalidCdn || AreaHostResolver.isUsingDefaultHost())
        ) {
            cachedDomain = country
            cdnDomain = AreaHostResolver.resolveHost(cachedDomain, ctrl)
        }

        logger?.info(
            "DynamicAreaHost",
            " 获取当前CDN域名为" + cdnDomain +
                    "  当前国家为" + country +
                    "    联网开关为" + isNetworkAvailable +
                    "  网络状况为 " + isNetworkReady
        )
        return cdnDomain

    }

    class BundledConfigSource(
        private val bytes: ByteArray,
        private val ctrl: CloudConfigCtrl
    ) : n_2 {
        override fun a(): ByteArray {
            ctrl.E().debug(
                "DynamicAreaHost",
                ">>>>> 复制内置域名服务[${AreaHostResolver.getConfigHost()}] <<<<<<"
            )
            return bytes
        }
    }
}
