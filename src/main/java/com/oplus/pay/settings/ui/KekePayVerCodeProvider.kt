/*
 * Supplies the application meta-data value stored under KEKE_PAY_VERSION_CODE, read fresh on every
 * call.
 */
package com.oplus.pay.settings.ui

import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext

object KekePayVerCodeProvider : () -> String {
    override fun invoke(): String {
        return AppInfo.getMetaDataValue(AppContext.getAppContext(), "KEKE_PAY_VERSION_CODE")
    }
}
