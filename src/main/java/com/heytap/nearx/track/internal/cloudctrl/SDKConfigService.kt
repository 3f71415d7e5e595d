package com.heytap.nearx.track.internal.cloudctrl

import cloud.pritatec.GlobalConfigFetcher
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.GlobalConfig
import k9.e_2
import java.net.UnknownServiceException

/**
 * The SDK-wide upload settings, from the global config: events are uploaded once this many are
 * waiting or this long has passed; accumulated counts are flushed likewise. Until the config is
 * read, its defaults apply.
 */
internal class SDKConfigService private constructor() : BaseControlService(PRODUCT_ID, descriptor()) {
    private val service: GlobalConfigFetcher = createService(GlobalConfigFetcher::class.java)

    @Volatile
    private var config = GlobalConfig()

    val uploadCountThreshold: Int
        get() = config.uploadCountThreshold

    val uploadIntervalTime: Long
        get() = config.uploadIntervalTime

    fun getAccumulateCount(): Int = config.accumulateCount

    fun getAccumulateInterval(): Long = config.accumulateInterval

    init {
        register(this)
        service.fetch(listOf(config)).m(Scheduler.e.b()).j { configs ->
            configs.firstOrNull()?.let { config = it }
        }
    }

    companion object {
        private const val PRODUCT_ID = "compass_sdk_global"

        @get:JvmName("instanceValue")
        val instance: SDKConfigService by lazy { SDKConfigService() }

        @JvmStatic
        fun getInstance(): SDKConfigService = instance

        private fun descriptor() = ServiceParams(object : e_2 {
            override fun a(service: Class<*>): Pair<String, Int> =
                if (service == GlobalConfigFetcher::class.java) "SDK_GLOBAL" to -1
                else throw UnknownServiceException("Unknown service ${service.simpleName}")
        }, arrayOf(GlobalConfigFetcher::class.java))
    }
}
