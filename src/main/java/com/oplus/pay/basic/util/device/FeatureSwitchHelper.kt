package com.oplus.pay.basic.util.device

import com.oplus.pay.basic.AppContext

/**
 * Device feature switches, read from the system features that the package manager reports.
 * A switch that the device doesn't declare is off.
 */
object FeatureSwitchHelper {

    @JvmStatic
    fun hasFeature(name: String): Boolean = runCatching {
        AppContext.getGlobalContext().packageManager.hasSystemFeature(name)
    }.getOrDefault(false)

    @JvmStatic
    fun hasSystemFeature(name: String): Boolean = hasFeature(name)

    @JvmStatic
    fun isFeatureEnabled(name: String): Boolean = hasFeature(name)
}
