/*
 * Supplies the account tools' environment settings: DEBUG() mirrors AppContext.isDebug() and ENV()
 * returns AcAccountSdkManager.getEnv(). Each value is read and logged on every call.
 */
package com.oplus.pay.assets.manager

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.tools.env.IEnvConstant

internal class EnvConstant : IEnvConstant {
    override fun DEBUG(): Boolean {
        val isDebug = AppContext.isDebug()
        PayLogUtil.logDebugWithTag("AcAccountSdkManager", "EnvConstant DEBUG(): $isDebug")
        return isDebug
    }

    override fun ENV(): Int {
        val env = AcAccountSdkManager.getEnv()
        PayLogUtil.logInfoWithTag("AcAccountSdkManager", "EnvConstant ENV(): $env")
        return env
    }
}
