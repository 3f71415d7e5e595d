/*
 * Decides from the cloud monitor configuration whether a monitoring record may be reported on this
 * device and to which platforms, and exposes the upload timing, strategy and log level from the
 * same configuration. The configuration from ConfigHelper is parsed with Gson on first use and
 * kept in cachedConfig, and the public checks read it through the config getter. shouldReport
 * picks the static or log section by the record's dataType and hands it to matchesFilter, which
 * applies a fixed chain of checks. isPlatformAllowed separately blocks platforms listed as
 * unsupported for the record's type.
 */
package com.oplus.pay.monitor.usecase

import app.appinfo.AppInfo
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.monitor.api.model.ChannelReportPlatform
import com.oplus.pay.monitor.api.model.LogLevel
import com.oplus.pay.monitor.api.model.MonitorDataType
import com.oplus.pay.monitor.api.model.UploadStrategy
import com.oplus.pay.monitor.model.ApkInfo
import com.oplus.pay.monitor.model.MonitorConfig
import json.GsonHolder
import java.lang.reflect.Type

object MonitorConfigUseCase {

    private const val TAG = "MonitorConfigUseCase"

    /**
     * Volatile so a parsed configuration stored by one thread is seen by others.
     */
    @Volatile
    private var cachedConfig: MonitorConfig? = null

    private val config: MonitorConfig?
        get() {
            // A null parse result is not stored as loaded, so every later access retries
            // loadConfig until it yields a configuration.
            if (cachedConfig == null) {
                cachedConfig = loadConfig()
            }
            return cachedConfig
        }

    /**
     * PAY_VERSION_NAME 元数据去掉 "." 后的值
     */
    val bizPayConfigVersion: String by lazy {
        // For example a version name of 1.2.3 becomes 123, the form compared against bizCodes in
        // matchesFilter.
        removeDots(
            AppInfo.getMetaDataValue(AppContext.getAppContext(), "PAY_VERSION_NAME")
        )
    }

    private fun loadConfig(): MonitorConfig? {
        // A value that is already a String is parsed as is; any other object is first serialized
        // back to JSON, and a missing value becomes an empty string.
        val config = ConfigHelper.getCloudConfig()?.monitorConfigStr?.let {
            it as? String ?: GsonHolder.toJson(it)
        } ?: ""
        val type: Type = object : TypeToken<MonitorConfig?>() {}.type
        return try {
            GsonHolder.gson.fromJson(
                config,
                type
            )
        } catch (e: Exception) {
            // Parse failures are logged and treated as having no configuration.
            PayLogUtil.logError(e.message)
            null
        }
    }

    /**
     * 判断是否在当前设备上报数据
     *
     * @return true 可以上报 ； false 不允许上报
     */
    fun shouldReport(attributes: Map<String, String>?): Boolean {
        val config = config
        // Records without attributes, or whose dataType is neither static nor log, are always
        // reported.
        if (attributes != null) {
            val dataType = attributes["dataType"]
            if (dataType == MonitorDataType.STATIC.value) {
                return matchesFilter(
                    attributes, config?.staticConfig?.enable, config?.staticConfig?.devId,
                    config?.staticConfig?.appVer,
                    config?.staticConfig?.eventIds
                )
            } else if (dataType == MonitorDataType.LOG.value) {
                return matchesFilter(
                    attributes,
                    config?.logConfig?.enable,
                    config?.logConfig?.devId,
                    config?.logConfig?.appVer,
                    config?.logConfig?.eventIds,
                    config?.logConfig?.levelReport ?: arrayListOf(
                        LogLevel.ERROR.value,
                        LogLevel.WARN.value
                    )
                )
            }
        }
        return true
    }

    /**
     * 移除字符串中的 "."
     */
    private fun removeDots(version: String): String {
        return version.replace(".", "")
    }

    /**
     * 判断否允许上报至某个上报平台
     *
     * @return true, 允许上报至某个上报平台
     */
    fun isPlatformAllowed(reportPlatform: String, logMap: Map<String, String>): Boolean {
        val reportType = logMap["dataType"]
        val eventId = logMap["event_id"]
        val config = config
        // The lists name platforms a type must not be uploaded to; a section without its own list
        // blocks only the real-time platform, while a missing configuration blocks nothing.
        val allowReport = if (config == null) null else
        /* STATIC */  Pair<List<String>, List<String>>(
            config.staticConfig?.notSupportUploadPlatform ?: (arrayListOf(
                ChannelReportPlatform.RealTimePlatformReport.value
            )),
            /* LOG */
            config.logConfig?.notSupportUploadPlatform ?: (arrayListOf(
                ChannelReportPlatform.RealTimePlatformReport.value
            ))
        )

        // Records of any other dataType stay allowed on every platform.
        var shouldReport = true
        if (reportType == MonitorDataType.STATIC.value) {
            allowReport?.first?.let {
                shouldReport = it.indexOf(reportPlatform) == -1
            }
        } else if (reportType == MonitorDataType.LOG.value) {
            allowReport?.second?.let {
                shouldReport = it.indexOf(reportPlatform) == -1
            }
        }
        AppContext.isLoggable()
        return shouldReport
    }

    /**
     * 是否立即上报
     *
     */
    val isUploadNow: Boolean
        get() {
            val staticConfig = config
            // True only when the static section's uploadNow equals the Y value; a missing
            // configuration means not immediate.
            return staticConfig?.staticConfig?.uploadNow == BizResultType.Y.value
        }


    /**
     * 是获取日志的级别
     *
     */
    val logLevel: Int
        get() {
            val logLevel = config?.logConfig?.logLevel
            // Levels map to 1 (VERBOSE) through 5 (ERROR); an absent or unknown level falls back
            // to 3, the same as INFO.
            return when {
                logLevel == LogLevel.WARN.value -> {
                    4
                }

                logLevel == LogLevel.DEBUG.value -> {
                    2
                }

                logLevel == LogLevel.INFO.value -> {
                    3
                }

                logLevel == LogLevel.ERROR.value -> {
                    5
                }

                logLevel == LogLevel.VERBOSE.value -> {
                    1
                }

                else -> {
                    3
                }
            }
        }

    /**
     * 返回打点上报策略，实时上报还是非实施上报
     *
     * @return ONLINE 实时，OFFLINE 非实时
     */
    val uploadStrategy: UploadStrategy
        get() = if (config?.uploadType == UploadStrategy.ONLINE.value) {
            UploadStrategy.ONLINE
        } else {
            UploadStrategy.OFFLINE
        }

    private fun matchesFilter(
        attributes: Map<String, String>,
        enable: String?,
        devId: List<String>?,
        appVer: ApkInfo?,
        eventIds: List<String>?,
        logLevels: List<String>? = null
    ): Boolean {
        // Reads the cached field directly; callers reach here only after the config getter has
        // run, and a missing global switch counts as on.
        val allSwitch = cachedConfig?.allSwitch ?: BizResultType.Y.value
        if (allSwitch != BizResultType.Y.value) {
            if (AppContext.isLoggable()) {
                PayLogUtil.logDebugWithTag(TAG, "allSwitch off ")
            }
            return false
        }

        if ((enable ?: BizResultType.Y.value) != BizResultType.Y.value) {
            if (AppContext.isLoggable()) {
                PayLogUtil.logDebugWithTag(TAG, "no enable ")
            }
            return false
        }

        // A non-empty device list decides the result alone: the record passes only if this
        // device's GUID or OUID is listed, and the later version, event and level checks are
        // skipped.
        if (devId.isNullOrEmpty().not()) {
            val guid = DeviceInfoHelper.getGuid()
            val hitGuid = devId?.indexOf(guid) != -1
            val outGuid = DeviceInfoHelper.getOuid()
            val hitOuid = devId?.indexOf(outGuid) != -1
            if (AppContext.isLoggable()) {
                PayLogUtil.logDebugWithTag(TAG, "hitGuid:$hitGuid hitOuid:$hitOuid ")
            }
            return hitGuid || hitOuid
        }

        val eventId = attributes["event_id"]
        // When appVer is set it decides the result, so eventIds and logLevels are ignored.
        if (appVer != null) {
            // 未配置对应包名或版本列表时为 null
            val hitAppVerByPkg = appVer.appVer?.find {
                it.pkgName == AppContext.getAppContext().packageName
            }?.codes?.let {
                it.indexOf(
                    AppInfo.helper.getVersionCode(AppContext.getAppContext()).toString()
                ) != -1
            }

            val hitAppVerByBizCodes =
                appVer.bizCodes?.let { it.indexOf(bizPayConfigVersion) != -1 }

            if (AppContext.isLoggable()) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    " hitAppVerByPkg:" + hitAppVerByPkg + " hitAppVerByBizCodes:" + hitAppVerByBizCodes + " " + eventId
                )
            }
            // A null match means nothing was configured on that side and counts as a miss.
            return hitAppVerByPkg == true || hitAppVerByBizCodes == true
        } else if (eventIds != null) {
            val hitEventId: Boolean = if (eventId != null) {
                eventIds.contains(eventId)
            } else {
                false
            }
            PayLogUtil.logDebugWithTag(
                TAG,
                "hitEventId:" + hitEventId + " eventIds:" + eventIds + " " + eventId
            )
            // eventIds acts as a block list: a listed event is rejected, and a record without
            // event_id passes.
            return hitEventId.not()
        } else if (logLevels != null) {
            // logLevels acts as an allow list; it is only non-null for log records, so their level
            // always decides when no earlier check returned.
            val hitLogLevel: Boolean = if (attributes["level"] != null) {
                logLevels.contains(attributes["level"])
            } else {
                false
            }
            PayLogUtil.logDebugWithTag(TAG, "hitLogLevel:" + hitLogLevel + " " + eventId)
            return hitLogLevel
        }
        // Reached only by static records with no device list, appVer or eventIds.
        return true
    }

}
