/*
 * Builds the common fields attached to every trace event: device ids, app and OS versions, the
 * caller's package, platform and hardware type, plus the event time as epoch millis and as text.
 * Constructor values are fixed per instance, while the ids, OS version and config version are read
 * on each call. Nullable constructor values become empty strings.
 */
package com.oplus.pay.monitor.upload

import android.content.Context
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.monitor.usecase.MonitorConfigUseCase
import com.platform.usercenter.trace.rumtime.ITraceInterceptor
import java.text.SimpleDateFormat

internal class ReportInfoInterceptor(
    private val context: Context,
    private val platform: String?,
    private val kekePayVer: String?,
    private val kekePayVerCode: String?,
    private val hwType: String?,
    private val osVersion: String?,
    private val payVersionName: String?,
    private val payVersionCode: String?,
    private val simpleDateFormat: SimpleDateFormat?
) : ITraceInterceptor {

    override fun intercept(rawMap: Map<String, String>): Map<String, String> {
        val tempMap = mutableMapOf<String, String>()
        tempMap["ouid"] = DeviceInfoHelper.getOuid()
        tempMap["guid"] = DeviceInfoHelper.getGuid()
        tempMap["payVersionName"] = payVersionName ?: ""
        tempMap["payVersionCode"] = payVersionCode ?: ""
        tempMap["osVersion"] = PhoneSystemHelper.corVersionThreadSafe
        tempMap["paySource"] = context.packageName
        tempMap["payAppVersion"] = MonitorConfigUseCase.bizPayConfigVersion
        tempMap["kekePayVer"] = kekePayVer ?: ""
        tempMap["kekePayVerCode"] = kekePayVerCode ?: ""
        tempMap["platform"] = platform ?: ""
        tempMap["hwType"] = hwType ?: ""
        tempMap[""] = PhoneSystemHelper.corVersion
        tempMap[""] = PhoneSystemHelper.osVersion.toString()
        // osVersion.toString() yields the text "null" when the value is null, unlike the fields
        // above that fall back to an empty string.
        tempMap["androidVer"] = osVersion.toString()
        // Reading the clock once keeps eventTime and payClientTime on the same instant.
        val currentTimeMillis = System.currentTimeMillis()
        tempMap["eventTime"] = currentTimeMillis.toString()
        tempMap["payClientTime"] =
            formatTime(currentTimeMillis)
        tempMap["eventSource"] =
            "PAY_CLIENT"
        return tempMap
    }

    private fun formatTime(currentTimeMillis: Long): String {
        // With no formatter the field is an empty string rather than missing.
        return simpleDateFormat?.format(currentTimeMillis).orEmpty()
    }
}
