/*
 * Sends install, intercept, config and read-timeout events for packages to the analytics tracker.
 * Every method builds a fresh linkedMapOf of its arguments and passes it with a fixed event name
 * to AnalyticsHub.tracker().track. The object holds no state, so calls may come in any order.
 */
package lanvidex

import analytics.AnalyticsHub

/**
 * The type Offline pkg reporter.
 *
 */
object LanviDexReporter {
    /**
     * Reports the end of an install attempt; isPatch tells a patch apart from a full package, and
     * errorCode and msg carry the outcome.
     */
    fun reportInstallResult(
            pkgId: Int,
            isPatch: Boolean,
            pkgVersion: Int,
            errorCode: Int,
            msg: String
    ) {
        // linkedMapOf keeps insertion order, so the keys reach the tracker in the order they are
        // put.
        AnalyticsHub.tracker().track(
                "lanviDex_install_result",
                linkedMapOf<String, Any>().apply {
                    put("pkgId", pkgId)
                    put("isPatch", isPatch)
                    put("pkgVersion", pkgVersion)
                    put("errorCode", errorCode)
                    put("msg", msg)
                }
        )
    }

    /**
     * Reports that an install began, with only the package id and version.
     */
    fun reportInstallStart(pkgId: Int, pkgVersion: Int) {
        AnalyticsHub.tracker().track(
                "lanviDex_install_start",
                linkedMapOf<String, Any>().apply {
                    put("pkgId", pkgId)
                    put("pkgVersion", pkgVersion)
                }
        )
    }


    /**
     * Reports an intercept outcome for a URL; pkgId is put before url, which fixes the key order.
     */
    fun reportInterceptResult(url: String, pkgId: Int, errorCode: Int, msg: String) {
        AnalyticsHub.tracker().track(
                "lanviDex_intercept_result",
                linkedMapOf<String, Any>().apply {
                    put("pkgId", pkgId)
                    put("url", url)
                    put("errorCode", errorCode)
                    put("msg", msg)
                }
        )
    }


    /**
     * Reports a failed config request, keyed by appId rather than a package id.
     */
    fun reportReqConfigFail(appId: String, msg: String) {
        AnalyticsHub.tracker().track(
                "lanviDex_req_config_fail",
                linkedMapOf<String, Any>().apply {
                    put("appId", appId)
                    put("msg", msg)
                }
        )
    }

    /**
     * Reports a read timeout for a URL, with the elapsed time kept as a Long.
     */
    fun reportReadTimeout(url: String, time: Long) {
        AnalyticsHub.tracker().track(
                "lanviDex_read_timeout",
                linkedMapOf<String, Any>().apply {
                    put("url", url)
                    put("time", time)
                }
        )
    }
}
