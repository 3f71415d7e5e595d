/*
 * Adds the locally held config version to every outgoing request, then reads the gateway's reply
 * header and triggers an update when the gateway reports a newer version.
 */
package com.oplus.pay.config.cloud

import com.oplus.pay.basic.PayLogUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 说明：云端环境数据版本更新拦截器
 */
class CloudConfigGateWayInterceptor : Interceptor {
    /**
     * Null local info gives an empty header; a pair such as (P1, 5) gives "P1:5".
     */
    private fun buildStrategyHeader(localInfo: Pair<String, Int>?): String {
        val strategy = mutableMapOf<String, String>()
        if (localInfo != null) {
            strategy[localInfo.first ?: ""] = localInfo.second.toString()
        }
        return strategy.map {
            "${it.key}:${it.value}"
        }.joinToString(",")
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        // Runs on the request's thread, so this may build the config controller synchronously.
        val localInfo = CloudConfigHelper.getLocalCloudConfigVersion()
        val strategy = buildStrategyHeader(localInfo)

        PayLogUtil.logInfoWithTag(TAG, "strategy:$strategy")
        val response = chain.proceed(chain.request().newBuilder().header("TAP-APP-CONF-VER", strategy).build())
        val gwSetting = response.header("TAP-APP-CONF-VER")
        if (gwSetting != null) {
            // 从网关header获取当前版本的下发状
            PayLogUtil.logInfoWithTag(TAG, "gw status: $gwSetting")

            // Entries are compared by version only, not by key: with local 5, a reply "P1:7"
            // notifies version 7, while missing or non-numeric versions count as 0 and are
            // ignored.
            gwSetting.split(",").forEach {
                val parts = it.split(":")
                if (parts.size >= 2) {
                    val valueInt = parts[1].toIntOrNull() ?: 0
                    val localVerInt = localInfo?.second ?: 0
                    if (valueInt > localVerInt) {
                        CloudConfigHelper.notifyProductUpdated(valueInt)
                    }
                }
            }
        }
        return response
    }

    companion object {
        private const val TAG = "CloudConfigGateWayUpdateInterceptor"
    }
}
