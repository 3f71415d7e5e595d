package config

import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo

/** The dynamic UI setup the tracker reports under; refresh() takes its statistic share from the latest one. */
class ConfigCache {
    @Volatile
    var dynamicuiInfo: RapidDynamicuiInfo? = null

    @Volatile
    var statisticRatio = 0
        private set

    fun refresh() {
        statisticRatio = dynamicuiInfo?.statisticRatio ?: 0
    }
}
