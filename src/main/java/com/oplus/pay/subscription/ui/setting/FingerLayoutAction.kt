/*
 * Reacts to a device fingerprint-support result by choosing which fingerprint layout the settings
 * fragment shows and by setting its quick switch. It uses the pass and fingerprint status captured
 * at construction. The choice takes two levels: first the device result, then the
 * supportFingerprint flag from the status, after which fingerprintStatus decides the switch. All
 * changes go through fragment methods, and a scene is reported only in the fully supported case.
 */
package com.oplus.pay.subscription.ui.setting

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FingerPrintStatus
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse

/**
 * Shows the finger layout of [fragment] according to device support and [passStatus].
 * param [passStatus]
 * param [fragment]
 * param [sceneType]
 */
class FingerLayoutAction(
        private val passStatus: Resource<PassAndFingerStatusResponse>,
        private val fragment: QuickPaySettingInfoFragment,
        private val sceneType: String?
) : (Resource<Boolean>) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<Boolean>) {
        if (PatchProxy.proxy(arrayOf(resource), this, changeQuickRedirect, false, 15032, arrayOf(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        // Only true counts; false and null data both fall to the last branch, which shows the
        // unsupported layout and leaves the switch untouched.
        if (resource.data == true) {
            if (passStatus.data?.supportFingerprint == BizResultType.Y.value) {
                PayLogUtil.logInfoWithTag("QuickPaySettingInfoFragment", "fingerprintStatus: VALID")
                // The scene report follows the layout update and sends an empty string when
                // sceneType is null.
                fragment.updateFingerUnsupportedLayout(false).also {
                    fragment.quickPayViewModel.reportScene(sceneType ?: "")
                }
                // Example: device true, supportFingerprint Y, fingerprintStatus anything but VALID
                // gives the supported layout, a scene report and the switch off.
                if (passStatus.data?.fingerprintStatus == FingerPrintStatus.VALID.type) {
                    fragment.setQuickSwitch(true)
                } else {
                    fragment.setQuickSwitch(false)
                }
            } else {
                // Reached when supportFingerprint is anything other than Y, including when
                // passStatus carries no data; the switch is then forced off.
                if (passStatus.data?.supportFingerprint != BizResultType.Y.value) {
                    PayLogUtil.logInfoWithTag("QuickPaySettingInfoFragment", "fingerprintStatus: INVALID")
                    fragment.updateFingerUnsupportedLayout(true)
                    fragment.setQuickSwitch(false)
                }
            }
        } else {
            PayLogUtil.logInfoWithTag("QuickPaySettingInfoFragment", "device unsupport finger")
            fragment.updateFingerUnsupportedLayout(true)
        }
    }
}
