package com.oplus.pay.subscription.ui.setting

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Sets the switch of [fragment] to the given state, if there is one.
 * param [fragment]
 */
class FingerSwitchStateAction(
        private val fragment: QuickPaySettingInfoFragment
) : (Boolean?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(b: Boolean?) {
        if (PatchProxy.proxy(arrayOf(b), this, changeQuickRedirect, false, 15001, arrayOf(Boolean::class.javaObjectType), Void.TYPE).isSupported) {
            return
        }
        // A null state leaves the switch unchanged; only an actual true or false is applied.
        b?.let { fragment.setQuickSwitch(it) }
    }

}
