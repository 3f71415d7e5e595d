/*
 * Updates the quick pay setting screen's fingerprint row from a device capability result, using
 * the pass-and-finger status fixed at construction. A true result with server support marks
 * fingerprint as supported, tells the view model the scene changed, and sets the switch from the
 * enrolled status. Any other case marks the row unsupported.
 */
package com.oplus.pay.subscription.ui.out.setting

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FingerPrintStatus
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse

class FingerLayoutStatusHandler(
    private val passStatus: Resource<PassAndFingerStatusResponse>,
    private val activity: PreBackQuickPaySettingInfoActivity
) : (Resource<Boolean>) -> Unit {
    /**
     * Because passStatus is fixed when the handler is built, a newer status response needs a new
     * handler.
     */
    override fun invoke(resource: Resource<Boolean>) {
        if (resource.data == true) {
            // Null status data fails this check and takes the unsupported branch below.
            if (passStatus.data?.supportFingerprint == BizResultType.Y.value) {
                PayLogUtil.logInfoWithTag("PreBackQuickPaySettingInfoActivity", "fingerprintStatus: VALID")
                PreBackQuickPaySettingInfoActivity.applyFingerUnsupported(activity, false)
                PreBackQuickPaySettingInfoActivity.getSettingQuickPayViewModel(activity)
                    .notifySceneChanged(PreBackQuickPaySettingInfoActivity.getSceneType(activity) ?: "")
                // Any fingerprint status other than VALID, including null, turns the switch off.
                if (passStatus.data?.fingerprintStatus == FingerPrintStatus.VALID.type) {
                    PreBackQuickPaySettingInfoActivity.applyFingerSwitch(activity, true)
                } else {
                    PreBackQuickPaySettingInfoActivity.applyFingerSwitch(activity, false)
                }
            } else if (passStatus.data?.supportFingerprint != BizResultType.Y.value) {
                PayLogUtil.logInfoWithTag("PreBackQuickPaySettingInfoActivity", "fingerprintStatus: INVALID")
                PreBackQuickPaySettingInfoActivity.applyFingerUnsupported(activity, true)
                PreBackQuickPaySettingInfoActivity.applyFingerSwitch(activity, false)
            }
        } else {
            // In this branch the switch state is left as it was.
            PayLogUtil.logInfoWithTag("PreBackQuickPaySettingInfoActivity", "device unsupport finger")
            PreBackQuickPaySettingInfoActivity.applyFingerUnsupported(activity, true)
        }
    }
}
