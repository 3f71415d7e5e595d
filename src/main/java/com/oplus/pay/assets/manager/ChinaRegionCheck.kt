/*
 * Answers, as a no-argument function, whether the app's FLAVOR_REGION meta-data equals "China".
 * invoke returns that Boolean typed as Any, and the meta-data is read afresh on every call.
 */
package com.oplus.pay.assets.manager

import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import kotlin.jvm.functions.Function0

internal object ChinaRegionCheck : Function0<Any> {
    
    override operator fun invoke(): Any {
        return isChina()
    }
    
    private fun isChina(): Boolean {
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "isChina: Evaluating China region status")
        val regionValue = AppInfo.getMetaDataValue(AppContext.getAppContext(), "FLAVOR_REGION")
        // The comparison is case-sensitive, and a missing value gives false.
        val result = "China" == regionValue
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "isChina: Meta-data value: $regionValue, FLAVOR_REGION_CHINA: China, result: $result")
        return result
    }
}
