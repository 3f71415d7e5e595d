/*
 * Combines two fingerprint checks into one yes-or-no answer. Both the supportOpenFingerPay flag
 * given at construction and the device result passed to invoke must be true, and the outcome goes
 * to supportResultCallbackFunc.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class CheckSupportFingerCallback(
    private val supportResultCallbackFunc: (isSupport: Boolean) -> Unit,
    private val supportOpenFingerPay: Boolean?,
) : (Boolean?) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(isSupportFingerprint: Boolean?) {
        if (PatchProxy.proxy(arrayOf<Any?>(isSupportFingerprint),
                this,
                changeQuickRedirect,
                false,
                12684,
                arrayOf<Class<*>>(Boolean::class.javaObjectType),
                Void.TYPE).isSupported) {
            return
        }
        // If either value is null or false, the answer is false; for example, flag true with
        // result null gives false.
        return supportResultCallbackFunc.invoke(supportOpenFingerPay == true && isSupportFingerprint == true)
    }

}
