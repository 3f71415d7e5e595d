/*
 * Builds and wires the DNS parts of a HeyCenter, all inside the constructor. It creates one
 * DeviceResource, a ServerHostManager and one DnsServerClient, and these feed a DomainWhiteLogic
 * whose checker becomes a HeyCenter interceptor. When HTTP DNS or allnet DNS is enabled, an
 * HttpDnsInterceptor backed by DnsCombineLogic is added too; it shares the same client, DAO and
 * statistics. The companion object hands out a single Scheduler.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.command.GlsbHandler
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dns.HttpDnsInterceptor
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVar
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.httpdns.whilteList.WhiteListCheckerConverter
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.StatHandler
import net.CheckSafeTask
import net.Fido2Log
import net.NamedCallbackProvider
import net.NetEventListener
import request.RequestExecutor
import scheduler.Scheduler
import java.util.concurrent.ExecutorService

class HttpDnsCore(private val heyCenter: HeyCenter, private val envVar: EnvVar, private val httpDnsConfig: HttpDnsConfig, private val allnetDnsConfig: AllnetDnsConfig, private val dnsDao: HttpDnsDao, private val spConfig: SharedPreferences, private val logger: RequestExecutor?, private val executor: ExecutorService?) : CheckSafeTask {

    private val glsbHandler = lazy { GlsbHandler(this) }

    val deviceResource: DeviceResource

    var serverHostManager: ServerHostManager
        private set

    val domainWhiteLogic: DomainWhiteLogic

    init {
        // Throws NullPointerException if the HeyCenter has no NamedCallbackProvider component.
        val namedExecutor = heyCenter.getComponent(NamedCallbackProvider::class.java)!!
        val statistics = heyCenter.getComponent(StatHandler::class.java)
        // A null executor falls back to HeyCenter.defaultExecutor().
        deviceResource = DeviceResource(heyCenter.context(), heyCenter.logger(), spConfig, namedExecutor, executor
                ?: HeyCenter.defaultExecutor())
        serverHostManager = ServerHostManager(envVar, httpDnsConfig, deviceResource, dnsDao, statistics)
        // The lazy reads serverHostManager, so the assignment above must come first. It is forced
        // on the next statement, so DomainWhiteLogic and DnsCombineLogic share one client
        // instance.
        val dnsServerClient = lazy {
            DnsServerClient(envVar, deviceResource.logger(), logger, serverHostGet = DnsServerHostGet.create(envVar, serverHostManager), deviceResource = deviceResource)
        }

        domainWhiteLogic = DomainWhiteLogic(envVar, httpDnsConfig, deviceResource, dnsDao, dnsServerClient.value, statistics)

        // This runs on the IO executor, so the constructor may return before the inner white list
        // is set.
        deviceResource.ioExecutor().execute { domainWhiteLogic.setInnerWhiteList(httpDnsConfig.innerWhiteList) }

        heyCenter.addInterceptor(WhiteListCheckerConverter(domainWhiteLogic, heyCenter.logger()))
        // This block runs if either flag is on. The interceptor is given both flags separately, so
        // it can tell which kind of lookup is enabled.
        if (httpDnsConfig.enableHttpDns || allnetDnsConfig.isEnabled()) {
            val dnsCombineLogic = DnsCombineLogic(envVar, httpDnsConfig, deviceResource, dnsDao, dnsServerClient.value, statistics)
            AllnetHttpDnsLogic.setApiEnv(envVar.apiEnv())
            heyCenter.addInterceptor(HttpDnsInterceptor(dnsCombineLogic, heyCenter.logger(), httpDnsConfig.enableHttpDns, allnetDnsConfig.isEnabled(), allnetDnsConfig.dnsOptions()))
            DomainUnitLogic(httpDnsConfig, deviceResource, dnsDao, statistics)
            DnsIPServiceLogic(httpDnsConfig, deviceResource, dnsDao)
        }

        // This uses the same executor fallback as DeviceResource.
        if (allnetDnsConfig.isEnabled()) {
            AllnetHttpDnsLogic.init(deviceResource.context(), allnetDnsConfig.appId(), allnetDnsConfig.appSecret(), allnetDnsConfig.region(), executor ?: HeyCenter.defaultExecutor(), deviceResource)
        }
        heyCenter.registerFido2Log(object : Fido2Log {})
        heyCenter.registerNetEventListener(object : NetEventListener {})
    }


    fun refreshWhiteList() {
        domainWhiteLogic.refreshIfNeeded()
    }

    companion object {

        @Volatile
        private var instance: Scheduler<String>? = null

        /**
         * Double-checked locking on the volatile field creates the Scheduler once. Later calls get
         * that instance and ignore their executor argument.
         */
        fun getInstance(executor: ExecutorService): Scheduler<String>? = run {
            instance ?: synchronized(HttpDnsCore::class.java) {
                instance ?: Scheduler.create(executor).also {
                    instance = it
                }
            }
        }

    }
}
