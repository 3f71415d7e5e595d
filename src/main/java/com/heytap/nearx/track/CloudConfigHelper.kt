/*
 * Supplies the cloud-config request URL for the configured track area and logs it before returning
 * it. The area is resolved once, when the object is first used. GlobalConfigHelper.apkBuildInfo
 * must therefore already be set by then, and later changes to it do not change the URL.
 */
package com.heytap.nearx.track

import cloudhost.CloudConfigHost
import cloudhost.CloudConfigUrls
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import logging.Dispatcher

object CloudConfigHelper : CloudConfigHost {

    /**
     * SEA, EU and SA map to their cloud-config counterparts, and every other track area code falls
     * back to CN.
     */
    private val areaCode = when (trackAreaCode) {
        TrackAreaCode.SEA -> AreaCode.SEA
        TrackAreaCode.EU -> AreaCode.EU
        TrackAreaCode.SA -> AreaCode.SA
        else -> AreaCode.CN

    }

    override fun getRequestUrl(): String {
        var requestUrl = CloudConfigUrls.getUrl(areaCode)
        if (GlobalConfigHelper.env == TrackEnv.TEST) {
            // If TestEnv throws, the area URL chosen above is kept, so a test build still gets a
            // usable URL.
            try {
                // 对于测试环境，是用固定的环境
                requestUrl = TestEnv.cloudConfigUrl() + "/v2/checkUpdate"
            } catch (e: Exception) {
                // ignore
            }
        }
        Dispatcher.log("CloudConfig Request Url is $requestUrl", "RequestNet")

        return requestUrl
    }

    override fun bindCloudConfig(cloudConfig: CloudConfigCtrl) {

    }

    val trackAreaCode: TrackAreaCode get() = GlobalConfigHelper.apkBuildInfo.areaCode
}
