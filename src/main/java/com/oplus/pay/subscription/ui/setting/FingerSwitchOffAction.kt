/*
 * Turns the fragment's quick switch off each time it is invoked as a no-argument callback. A
 * supported proxy result skips the call and leaves the switch as it is.
 */
package com.oplus.pay.subscription.ui.setting

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Turns the switch of [fragment] off.
 * param [fragment]
 */
class FingerSwitchOffAction(
        private val fragment: QuickPaySettingInfoFragment
) : () -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 14997, arrayOf(), Void.TYPE).isSupported) {
            return
        }
        fragment.setQuickSwitch(false)
    }

}
