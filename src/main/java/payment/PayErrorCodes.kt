/*
 * Keeps error-code strings: a built-in list, extended once with cloud-configured codes, plus two
 * single-code checks.
 */
package payment

import com.oplus.pay.config.ConfigHelper

object PayErrorCodes {

    private val defaultCodes = arrayListOf(
        "20005",
        "20007",
        "32004",
        "32005",
        "30008",

        "32005",
        "30009",
        "30006",
        "30011",
        "30030",
        "40106",
        "40109",
        "40111",
        "40115",
        "60002",
        "20100",
        "32099",
        "30098",
        "60099",
        "30039",
        "30010",
        "30001"
    )

    /**
     * 云控支持的错误码，从云控端获取配置
     */
    private val cloudCodes: List<String>? = ConfigHelper.getCloudConfig()?.commonConfig?.codes

    /**
     * Runs after both properties are set, because object initializers run in declaration order;
     * null or empty cloud codes add nothing.
     */
    init {
        if (!cloudCodes.isNullOrEmpty()) {
            defaultCodes.addAll(cloudCodes)
        }
    }

    /**
     * Returns the same mutable list, not a copy.
     */
    fun getCodes(): ArrayList<String> = defaultCodes

    fun isRetryCode(s: String) = (s == "30006")

    fun isAuthCode(code: String): Boolean {
        return code == "20011"
    }
}
