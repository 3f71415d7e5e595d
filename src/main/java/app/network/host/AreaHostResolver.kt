/*
 * Picks a server host for a country code and falls back when that host does not resolve.
 * resolveHost starts from the host part of one of two configured URLs. It builds a candidate host
 * either from CloudConfigProvider or by adding the country code to that host. A blocking DNS
 * lookup then decides between the candidate, prefixed with https, and a fallback host from
 * AreaCode or CloudConfigProvider. The lookup outcome is stored in usingDefaultHost, so
 * isUsingDefaultHost reflects the latest resolve that reached the check.
 */
package app.network.host

import android.net.Uri
import app.text.AreaEnv
import cloudconfig.CloudConfigProvider
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaCode
import java.net.InetAddress
import java.util.Locale
import unsigned.PairFactory

/**
 * 根据国家码选择配置域名，并检查域名的连通性
 */
object AreaHostResolver {
    /**
     * 中国的国家码和域名
     */
    private val cnEntity = PairFactory.create(CoinType.getCountryCode(), AreaCode.CN.host())

    /**
     * Uses the CN host when the parsed gn URL has no host part.
     */
    private val gnHost = Uri.parse(AreaEnv.gnUrl()).host ?: cnEntity.second

    private val seaEntity = PairFactory.create("", AreaCode.SEA.host())

    /**
     * Empty when the config URL has no host part, in which case non-CN country codes resolve to an
     * empty string.
     */
    private val configHost = Uri.parse(AreaEnv.configUrl("")).host ?: ""

    /**
     * Marked volatile so a value written by resolveHost on one thread is visible to
     * isUsingDefaultHost on another thread.
     */
    @Volatile
    private var usingDefaultHost = false

    @JvmStatic
    fun resolveHost(countryCode: String, cloudConfig: CloudConfigCtrl): String {
        // A country code equal to the CN entry's code starts from the gn host, and every other
        // code starts from the config host.
        return if (countryCode == cnEntity.first || countryCode.uppercase(Locale.getDefault()) == "") {
            gnHost
        } else{
            configHost
        }.let { configHost ->
            if (configHost.isNotEmpty() && countryCode.isNotEmpty()) {
                var exception: Exception? = null
                var currHost = try {
                    val perHost = configHost.split(*charArrayOf())[0]
                    when {
                        cloudConfig.v() -> {
                            CloudConfigProvider.cloudUrl()
                        }
                        else -> {
                            // Inserts a dash and the lowercased country code right after perHost
                            // inside the host, unless perHost already contains the lowercased code
                            // from CoinType.
                            if (!perHost.contains(CoinType.getCountryCode().lowercase(Locale.getDefault()))) {
                                configHost.replace(perHost, "$perHost-${countryCode.lowercase(Locale.getDefault())}")
                            } else {
                                configHost
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure while building the candidate leaves currHost empty and skips the
                    // reachability step, and the error is only logged.
                    exception = e
                    ""
                }

                if (exception == null) {
                    currHost = try {
                        cloudConfig.E().info("DynamicAreaHost","根据国家，当前使用的域名是  ${currHost}   ")

                        // Set before the fallback is chosen, so it is true exactly when the
                        // candidate failed to resolve.
                        usingDefaultHost = !isHostReachable(currHost)
                        when {
                            usingDefaultHost -> {
                                // 如果是中国或者使用cn命令配置返回 中国，否则使用东南亚域名
                                if (countryCode == cnEntity.first || countryCode.uppercase(Locale.getDefault()) == "") {
                                    if (cloudConfig.v()) {
                                        CloudConfigProvider.cloudUrl()
                                    } else {
                                        cnEntity.second
                                    }
                                } else {
                                    // Every non-CN country falls back to the SEA host.
                                    seaEntity.second
                                }
                            }
                            else -> {
                                // Only a reachable candidate gets the https scheme added, and
                                // fallback hosts are returned as their sources provide them.
                                currHost.toHttps()
                            }
                        }
                    } catch (e: Exception) {
                        // If the reachability step throws, the unprefixed candidate is kept as the
                        // result.
                        exception = e
                        currHost
                    }
                }

                if (exception!=null){
                    cloudConfig.E().info("DynamicAreaHost","获取CDN域名出现错误  ${exception.message}")
                }


                cloudConfig.E().info("DynamicAreaHost","域名连通性判断完成，最终使用域名为  ${currHost}")

                return@let currHost
            } else {
                return@let ""
            }
        }
    }

    /**
     * Returns the host parsed once when the object was initialized, which may be empty.
     */
    @JvmStatic
    fun getConfigHost(): String{
        return configHost
    }

    private fun String.toHttps(): String = if (!this.startsWith("http")) "https://$this" else this

    /**
     * Counts a host as reachable when DNS returns at least one address, and any lookup failure,
     * including an unknown host, yields false.
     */
    private fun isHostReachable(host: String): Boolean = host.let {
        DynamicAreaLogger.info("DynamicAreaHost", " 当前正在检查的host is  $it ")
        return@let try {
            //没有使用io线程,需要在调用地方自行处理
            InetAddress.getAllByName(it).isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 判断当前使用的是否默认域名
     */
    @JvmStatic
    fun isUsingDefaultHost() = usingDefaultHost


}
