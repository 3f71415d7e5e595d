/*
 * Sets the fingerprint switch from the status argument of a three-argument callback. The
 * fingerType and sceneType arguments do not affect the result.
 */
package com.oplus.pay.subscription.ui.out.setting

class FingerSwitchTriggerHandler(private val activity: PreBackQuickPaySettingInfoActivity) : (Boolean, String, String) -> Unit {
    override fun invoke(status: Boolean, fingerType: String, sceneType: String) {
        PreBackQuickPaySettingInfoActivity.applyFingerSwitch(activity, status)
    }
}
