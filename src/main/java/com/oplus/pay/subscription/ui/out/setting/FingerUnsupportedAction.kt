/*
 * Turns the fingerprint switch off each time it is invoked. It takes no arguments.
 */
package com.oplus.pay.subscription.ui.out.setting

class FingerUnsupportedAction(private val activity: PreBackQuickPaySettingInfoActivity) : () -> Unit {
    override fun invoke() {
        PreBackQuickPaySettingInfoActivity.applyFingerSwitch(activity, false)
    }
}
