/*
 * Applies a nullable switch state to the fingerprint switch. A null value leaves the current state
 * unchanged.
 */
package com.oplus.pay.subscription.ui.out.setting

class FingerSwitchBooleanHandler(private val activity: PreBackQuickPaySettingInfoActivity) : (Boolean?) -> Unit {
    override fun invoke(isChecked: Boolean?) {
        isChecked?.let {
            PreBackQuickPaySettingInfoActivity.applyFingerSwitch(activity, it)
        }
    }
}
