/*
 * Merges two built-in payment codes with any cloud-config codes, once, when the object
 * initializes.
 */
package app.subscription

import com.oplus.pay.config.ConfigHelper

/**
 * 代扣支付code合并
 */
object PayCodeRegistry {

    private val defaultCodes = arrayListOf("20009", "20010")

    private val configCodes: List<String>? = run {
        val configs = ConfigHelper.getCloudConfig()
        configs?.commonConfig?.codes
    }

    val mergedCodes: ArrayList<String> = run {
        if (!configCodes.isNullOrEmpty()) {
            // Appends in place, so mergedCodes is defaultCodes itself; duplicates stay.
            defaultCodes.addAll(configCodes ?: listOf())
        }
        defaultCodes
    }
}
