/*
 * Logs each result code and message it receives under the settings screen's log tag.
 */
package com.oplus.pay.settings.ui

import com.oplus.pay.basic.PayLogUtil

object AabUpdateCallback : (Int, String) -> Unit {

    override fun invoke(resultCode: Int, msg: String) {
        PayLogUtil.logInfoWithTag(SettingActivity.logTag, "resultCode:$resultCode msg:$msg")
    }

}
