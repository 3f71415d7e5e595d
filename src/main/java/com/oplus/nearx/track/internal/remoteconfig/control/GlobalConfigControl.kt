/*
 * Subscribes to a single global track configuration key under a fixed product id shared by all
 * business ids. testMode chooses between the TrackGlobalConfig3 key and its _test variant. The
 * subscription handle is kept so that release can dispose of it after the base controller is
 * released.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.observable.a_2
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IGlobalConfigService
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * isRelease is left at its default false, and businessId changes neither the product id nor the
 * key.
 */
internal class GlobalConfigControl internal constructor(businessId: Long, val testMode: Boolean) :
    BaseControl(businessId, "50351",
            GlobalConfigHelper.getGlobalRegion()) {
    private var subscription: a_2? = null

    private val configKey = if (testMode) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"

    /**
     * runCatching swallows any exception from dispose, and the field is cleared only if dispose
     * returns normally.
     */
    override fun release() {
        super.release()
        kotlin.runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    override fun getConfigKeys(): ArrayList<String> {

        return arrayListOf<String>().also {
            it.add(configKey)
        }
    }

    fun subscribeControl(subscriber: (List<GlobalConfigEntity>) -> Unit) {
        subscription = configCtrl.v(
            IGlobalConfigService::class.java,
            configKey,
            1
        ).data
            ?.l(Scheduler.c.b())
            ?.j(subscriber) {
                getLogger().d(TAG, msg = "subscribe error: ${it.message}")
            }
    }

    companion object {
        private const val TAG = "GlobalConfigControl"
    }
}
