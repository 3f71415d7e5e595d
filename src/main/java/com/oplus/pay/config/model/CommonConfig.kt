/*
 * Holds general client settings as a serializable model: flags for logging, tracing, offline pay
 * and payment-type display, plus timeouts and code lists. No private setter is called inside the
 * class, so each property keeps its initializer unless it is filled from outside. For example,
 * loadingTimeOut stays 0 and isShowMorePayTypesFold stays null. The fixed values work out to
 * openEasyPaySdkTimeOut 15 * 1000 = 15000 and virtualAssetDelay 60 * 5 = 300, held as a Long.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CommonConfig : Serializable {
    var isNewOffPay = false
        private set
    // 日志支持版本白名单
    var logSupportVersions: List<String> ?= null
        private set
    val isNewSecPro = true
    // 是否为日志打印到文件，true 为日志打印文件 false 设置为日志输出到 logcat，默认为false
    var isLogPrintFile = false
        private set
    // --- 是否停止点击埋点
    var isStopTrace: Boolean = false
        private set
    // --- 是否支持支付方式排序
    val supportPayTypeSort = true // 默认支持
    // --- 是否只显示安装应用通道
    val onlyShowAppInstallChannel = true

    // --- 快收银-打开签约或支付功能sdk超时时间  默认15000.
    val openEasyPaySdkTimeOut: Int  = 15* 1000
    // 离线模式下的虚拟资产未到帐的延迟时长
    val virtualAssetDelay = (60 * 5).toLong()
    // loading 超时
    var loadingTimeOut = 0
        private set
    // 更多支付方式是否折叠
    var isShowMorePayTypesFold: Boolean? = null
        private set
    // 不显示 SignInfo 信息的支付code
    var payTypesNotShowSignInfo:  List<String> ?= null
        private set
    var codes:  List<String> ?= null
        private set


    /**
     * Prints codes first and leaves out isShowMorePayTypesFold, so that flag never shows when this
     * object is logged.
     */
    override fun toString(): String {
        return "CommonConfig(codes=$codes, isNewSecPro=$isNewSecPro, isNewOffPay=$isNewOffPay, loadingTimeOut=$loadingTimeOut, logSupportVersions=$logSupportVersions, isLogPrintFile=$isLogPrintFile, isStopTrace=$isStopTrace, supportPayTypeSort=$supportPayTypeSort, onlyShowAppInstallChannel=$onlyShowAppInstallChannel, openEasyPaySdkTimeOut=$openEasyPaySdkTimeOut, payTypesNotShowSignInfo=$payTypesNotShowSignInfo, virtualAssetDelay=$virtualAssetDelay)"
    }

}
