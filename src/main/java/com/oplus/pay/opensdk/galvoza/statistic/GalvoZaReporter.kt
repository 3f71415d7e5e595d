/*
 * Turns steps of an app launch flow into analytics events and hands each one to TraceUploader. The
 * steps covered are download finish, the floating ball and floating window permission, request and
 * show steps, normal app launch, and shortcuts. Every report method takes the same path: parse the
 * optional trackData string into a TrackDataBean, read five identifiers from it, build an event
 * through AppLaunchEvents with the package name (plus a result string for the two result methods),
 * and upload it. The object keeps no fields, so calls are independent and need no set order.
 * getCommonParams separately collects device and SDK attributes into a string map.
 */
package com.oplus.pay.opensdk.galvoza.statistic

import android.content.Context
import android.os.Build

import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.os.PhoneSystemHelper

import app.analytics.AppLaunchEvents
import app.tracing.TraceUploader

/**
 * Singleton with no stored state, so each report call parses its own trackData again rather than
 * reusing an earlier parse.
 */
object GalvoZaReporter {


    /**
     * If trackData yields no bean, every safe call gives null and orEmpty turns it into "". The
     * event is still uploaded, with only packageName carrying real data.
     */
    fun reportDownloadFinish(packageName: String, trackData: String?){
        // The parse result is typed nullable, and these methods treat a null bean as a normal case
        // rather than a reason to skip the upload.
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        // The event factory takes positional strings in the order stRequestId, taskId, traceId,
        // appId, taskType, packageName. Swapping two of them would compile and still upload, so
        // fields would be silently mislabelled.
        TraceUploader.upload(
            AppLaunchEvents.adDownloadFinishEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same parse-and-upload path as the other report methods, building the floating ball
     * permission check event.
     */
    fun reportFloatBallPermissionCheck(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatBallPermissionCheckEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same path, building the floating ball request event with the same five identifiers and the
     * package name.
     */
    fun reportFloatBallRequest(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatBallRequestEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same path, building the floating ball show event.
     */
    fun reportFloatBallShow(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatBallShowEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    fun reportClose(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatBallShowEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same path, building the floating window permission event.
     */
    fun reportFloatWindowPermission(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatWindowPermissionEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName

            )
        )
    }
    /**
     * Same path, building the floating window request event.
     */
    fun reportFloatWindowRequest(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatWindowRequestEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same path, building the floating window show event.
     */
    fun reportFloatWindowShow(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.floatWindowShowEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same path, building the normal app launch request event.
     */
    fun reportNormalAppLaunchRequest(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.normalAppLaunchRequestEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * The result string is not checked or changed here. It is passed through as the last argument,
     * after packageName, to the result event factory.
     */
    fun reportResult(packageName: String, result: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.normalAppLaunchResultEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName,
                result
            )
        )
    }
    /**
     * Same path, building the shortcut request event.
     */
    fun reportShortcutRequest(packageName: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.shortcutRequestEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName
            )
        )
    }
    /**
     * Same path as reportResult, passing result last to the shortcut result event factory.
     */
    fun reportShortcutResult(packageName: String, result: String, trackData: String?){
        val trackDataBean: TrackDataBean? = TrackDataBean.parse(trackData)
        TraceUploader.upload(
            AppLaunchEvents.shortcutResultEvent(
                trackDataBean?.stRequestId.orEmpty(),
                trackDataBean?.taskId.orEmpty(),
                trackDataBean?.traceId.orEmpty(),
                trackDataBean?.appId.orEmpty(),
                trackDataBean?.taskType.orEmpty(),
                packageName,
                result
            )
        )
    }

    // Device and SDK attributes attached to statistic events
    fun getCommonParams(context: Context): Map<String, String> {
        // mapOf keeps insertion order, and toMutableMap copies it into a new mutable map. Callers
        // still see it through the read-only Map type. The context is used only for the package
        // name and the hardware type; the other values come from Build and PhoneSystemHelper.
        // osVersion is turned into a String so that every value fits the Map<String, String> type.
        return mapOf(
            "countryCode" to PhoneSystemHelper.currentRegion,
            "versionName" to "1.0.35",
            "paySdkModel" to Build.MODEL,
            "paySdkBrand" to Build.BRAND,
            "appPackageName" to context.packageName,
            "hwType" to DeviceInfoHelper.getHardwareType(context),
            "romVer" to PhoneSystemHelper.corVersion,
            "osVerCode" to PhoneSystemHelper.osVersion.toString(),
            "androidVer" to PhoneSystemHelper.osRelease
        ).toMutableMap()
    }
}
