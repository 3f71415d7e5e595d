/*
 * Routes each finished trace event to the data tracking SDK, the DCS static channel and the
 * real-time uploader. upload first enriches the map with parameters cached by ReportCache under
 * the event's token and with a trace id. It may push the map immediately when the country's
 * business config asks for it, then applies the reporting gate and dispatches on the report field.
 * Each per-platform helper rechecks MonitorConfigUseCase.isPlatformAllowed, so the dispatch only
 * chooses candidates.
 */
package com.oplus.pay.monitor.upload

import android.content.Context
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.ChannelReportPlatform
import com.oplus.pay.monitor.api.model.UploadStrategy
import com.oplus.pay.monitor.usecase.MonitorConfigUseCase
import com.oplus.pay.monitor.usecase.RealTimeUploadUseCase
import com.platform.usercenter.trace.rumtime.IUploadFactory
import json.GsonHolder
import app.log.LogRouter
import net.evlato.TrackApiHelper
import java.util.HashMap

/**
 * 提供数据上报的接口
 * 将上报数据路由到数据打点系统、DCS平台和实时上报系统
 **/

private typealias CountryCodeProvider = () -> String?

internal class ReportUploader(
    private val context: Context,
    private val countryCodeProvider: CountryCodeProvider,
    private val ctaPassFunc: () -> Boolean?
) : IUploadFactory {

    override fun upload(updateMap: Map<String, String>) {
        val mapParam = updateMap.toMutableMap()

        // These are read before the cache merge, so the helpers get the incoming values even if
        // cached ones replace them in the map.
        val categoryId = mapParam["categoryId"]
        val eventId = mapParam["event_id"]
        val dcsUpload = mapParam["dcs_upload"]

        //从缓存中获取数据
        val token = mapParam["token"] ?: ""
        val mutableMap: Map<String, String>? = ReportCache.getInstance().getParams(token)
        if (!mutableMap.isNullOrEmpty()) {
            // putAll lets cached values win over incoming ones with the same key; event_id and
            // log_tag are never cached, so they survive.
            mapParam.putAll(mutableMap)
        }

        // A trace id already present is kept; otherwise the order/prePayToken trace context is
        // tried first, then the token's process trace id, and if both are null or empty the key
        // stays unset.
        if (mapParam[BizKeyType.KEY_TRACE_ID.value].isNullOrEmpty()) {
            val order = mapParam["order"]

            val preToken = mapParam["prePayToken"]

            val traceId = LogRouter.getTraceContext(order, preToken)
            if (traceId.isNullOrEmpty()) {
                LogRouter.getProcessTraceId(token)?.let {
                    mapParam[BizKeyType.KEY_TRACE_ID.value] = it
                }
            } else {
                mapParam[BizKeyType.KEY_TRACE_ID.value] = traceId
            }
        }


        //是否需要实时上报
        //-------------------------------------------------------------------------------
        val countryCode = countryCodeProvider() ?: mapParam["country_code"]

        val keyApiForConfig = ConfigHelper.buildCacheKey("", countryCode ?: "", "")
        val configInfo = ConfigHelper.getBizConfig(keyApiForConfig)

        // Both conditions must hold: a null config, a null CTA result or false skips this
        // immediate upload.
        if (configInfo?.needUploadNow == true && ctaPassFunc.invoke() == true) {
            RealTimeUploadUseCase.upload(countryCode, GsonHolder.toJson(HashMap(mapParam)))
        }
        //-------------------------------------------------------------------------------

        //是否进行打点上报
        if (!MonitorConfigUseCase.shouldReport(mapParam)) {
            return
        }

        // Every branch except NONE sends to the data platform and to real time; only
        // DCSPlatformReport and unknown or missing values also try DCS.
        when (mapParam["report"]) {
            ChannelReportPlatform.NONE.value -> {
                // 不上报
            }
            ChannelReportPlatform.DataPlatformReport.value -> {
                reportDataPlatform(mapParam, eventId, categoryId)
                reportRealTime(mapParam)
            }
            ChannelReportPlatform.RealTimePlatformReport.value -> {
                reportDataPlatform(mapParam, eventId, categoryId)
                reportRealTime(mapParam)
            }
            ChannelReportPlatform.DCSPlatformReport.value -> {
                reportDataPlatform(mapParam, eventId, categoryId)
                reportDcs(dcsUpload, context, categoryId, eventId, mapParam)
                reportRealTime(mapParam)
            }
            ChannelReportPlatform.ALLPlatformReport.value -> {
                reportDataPlatform(mapParam, eventId, categoryId)
                reportRealTime(mapParam)
            }
            else -> {
                reportDataPlatform(mapParam, eventId, categoryId)
                reportDcs(dcsUpload, context, categoryId, eventId, mapParam)
                reportRealTime(mapParam)
            }
        }
    }

    /**
     * desc 数据平台上报
     */
    private fun reportDataPlatform(
        map: Map<String, String>,
        eventId: String?,
        categoryId: String?
    ) {
        if (!MonitorConfigUseCase.isPlatformAllowed(
                ChannelReportPlatform.DataPlatformReport.value, map
            )
        ) {
            return
        }
        // Events without an event_id are not tracked on the data platform.
        if (eventId != null) {
            // A null or empty categoryId becomes an empty string; the final flag is true only
            // under the ONLINE upload strategy.
            TrackApiHelper.track(if (categoryId?.isNotEmpty() == true) categoryId else "",
                eventId,
                HashMap(map),
                when (MonitorConfigUseCase.uploadStrategy) {
                    UploadStrategy.ONLINE -> {
                        true
                    }
                    else -> false
                })
        }
    }

    /**
     * dcs平台上报
     */
    private fun reportDcs(
        dcsUpload: String?,
        context: Context,
        categoryId: String?,
        eventId: String?,
        map: Map<String, String>
    ) {
        //如果不允许dcs，直接不走dcs上传
        if (!MonitorConfigUseCase.isPlatformAllowed(
                ChannelReportPlatform.DCSPlatformReport.value, map
            )
        ) {
            return
        }

        // Exact, case-sensitive match on "enable"; a null flag skips DCS.
        if (ENABLE == dcsUpload) {
            TrackApiHelper.trackStatic(
                context.applicationContext,
                categoryId ?: "",
                eventId ?: "",
                map
            )
        }
    }

    /**
     * desc 实时上报策略
     */
    private fun reportRealTime(map: Map<String, String>) {
        //检查是否允许实时上报
        if (!MonitorConfigUseCase.isPlatformAllowed(
                ChannelReportPlatform.RealTimePlatformReport.value, map
            )
        ) {
            return
        }
        val countryCode = map["country_code"]
        val payApp = map[""]
        val uploadNow = map["uploadNow"]
        val eventId = map["event_id"]

        // Continues only when at least one of the two fields read above is non-empty, and then
        // only if the global isUploadNow switch is on.
        if ((payApp.isNullOrEmpty() && uploadNow.isNullOrEmpty())) {
            return
        }
        if (!MonitorConfigUseCase.isUploadNow) {
            return
        }

        RealTimeUploadUseCase.upload(countryCode, GsonHolder.toJson(HashMap(map)))
    }

    companion object {
        const val ENABLE = "enable"
    }
}
