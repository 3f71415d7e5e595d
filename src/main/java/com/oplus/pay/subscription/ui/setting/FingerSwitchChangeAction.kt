/*
 * Forwards the checked state of a three-argument switch callback to the fragment's setQuickSwitch,
 * so the quick switch mirrors whatever state is reported.
 */
package com.oplus.pay.subscription.ui.setting

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Sets the switch of [fragment] to the reported state.
 * param [fragment]
 */
class FingerSwitchChangeAction(
        private val fragment: QuickPaySettingInfoFragment
) : (Boolean, String?, String?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(isChecked: Boolean, uId: String?, extra: String?) {
        // The Boolean is passed to the proxy as a Byte, 1 for true and 0 for false, while the type
        // array lists Boolean::class.java.
        if (PatchProxy.proxy(arrayOf<Any?>((if (isChecked) 1 else 0).toByte(), uId, extra), this, changeQuickRedirect, false, 15003, arrayOf(Boolean::class.java, String::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        fragment.setQuickSwitch(isChecked)
    }

}
