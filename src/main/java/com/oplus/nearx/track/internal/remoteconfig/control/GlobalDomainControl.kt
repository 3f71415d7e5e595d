/*
 * Subscribes to one per-business domain key under a fixed global-domain product id and the global
 * region. It passes the resulting list to the caller's subscriber and logs errors at debug level;
 * testMode only changes the key.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.b_2
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.observable.a_2
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.getLogger

internal class GlobalDomainControl internal constructor(businessId: Long, testMode: Boolean)
    :
    BaseControl(businessId, "global-domain_1281", GlobalConfigHelper.getGlobalRegion()) {

    private var subscription: a_2? = null

    /**
     * Business id 42 gives BUSINESS_42_DOMAIN_TEST in test mode and BUSINESS_42_DOMAIN otherwise.
     */
    private val domainKey = if (testMode) "BUSINESS_%s_DOMAIN_TEST".format(businessId) else "BUSINESS_%s_DOMAIN".format(businessId)

    override fun getConfigKeys(): ArrayList<String> {

        return arrayListOf<String>().also {
            it.add(domainKey)
        }
    }

    fun subscribeControl(subscriber: (List<com.heytap.nearx.tangramconfig.a_2>) -> Unit) {
        // Unlike the other controls, this chain calls a() instead of reading the nullable data,
        // with no null checks between the steps.
        subscription = configCtrl.v(
                b_2::class.java,
                domainKey,
                1
            ).a()
            .l(Scheduler.c.b())
            .j(subscriber) {
                getLogger().d(TAG, msg = "subscribe error: ${it.message}")
            }
    }

    companion object {
        private const val TAG = "GlobalDomainControl"
    }
}
