/*
 * Groups cloud-delivered settings into one serializable model: nested dynamic, common, risk and
 * fingerprint configs, per-channel limit configs, several code lists and preload times. Every
 * setter is private and nothing in the class assigns these properties, so outside Kotlin code can
 * only read them. Unset properties stay null, while the two string switches start from the
 * BizResultType Y and N values.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep
import com.oplus.pay.biz.BizResultType
import java.io.Serializable

@Keep
class CloudConfigInfo : Serializable{
    // 是否支持 Key 动画 Y 支持，N 不支持，默认支持
    val keyAnimSwitch: String? = BizResultType.Y.value
    // 动态化配置
    var dynamicConfig: DynamicConfig? = null
        private set
    // 通用配置
    var commonConfig: CommonConfig? = null
        private set
    // 通道配置
    var channelConfigs: List<ChannelLimitConfig?>? = null
        private set
    // 是否下载抖音
    val douYinDownLoadSwitch: String? = BizResultType.N.value
    // 风控配置
    var riskConfig: RiskConfig? = null
        private set
    // 指纹配置
    var fingerSupportConfig: FingerSupportConfig? = null
        private set
    var switchToPassCodes: List<String>? = null
        private set
    // 自动删除指纹的 code
    var autoDeleteFingerCodes: List<String>? = null
        private set
    // 监控配置
    var monitorConfigStr: Any? = null
        /**
         * The declared type is Any?, so nothing here checks the shape of this value or of
         * pollConfigStr; callers must inspect or convert it before use.
         */
        private set
    // 轮询配置
    var pollConfigStr: Any? = null
        private set
    var preLoadTimes: List<Long>? = null
        private set

    /**
     * Lists all twelve properties, quoting only the two string switches.
     */
    override fun toString(): String {
        return "CloudConfigInfo(keyAnimSwitch='$keyAnimSwitch', dynamicConfig=$dynamicConfig, commonConfig=$commonConfig, channelConfigs=$channelConfigs, douYinDownLoadSwitch='$douYinDownLoadSwitch', riskConfig=$riskConfig, fingerSupportConfig=$fingerSupportConfig, switchToPassCodes=$switchToPassCodes, autoDeleteFingerCodes=$autoDeleteFingerCodes, monitorConfigStr=$monitorConfigStr, pollConfigStr=$pollConfigStr, preLoadTimes=$preLoadTimes)"
    }

}
