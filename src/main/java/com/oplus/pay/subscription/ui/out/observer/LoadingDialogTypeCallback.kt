/*
 * Turns loading-dialog requests into calls on the observer: SHOW shows its loading dialog and
 * DISMISS dismisses it.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.usecase.LoadingDialogType

class LoadingDialogTypeCallback(
    private val observer: PreBackQuickPayProcessObserver,
) : (LoadingDialogType) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(type: LoadingDialogType) {
        if (PatchProxy.proxy(arrayOf<Any?>(type),
                this,
                changeQuickRedirect,
                false,
                12688,
                arrayOf<Class<*>>(LoadingDialogType::class.java),
                Void.TYPE).isSupported) {
            return
        }
        // Types are compared through their value field rather than the objects themselves, so any
        // other value falls into the empty branch and no dialog changes, for example a value equal
        // to neither SHOW's nor DISMISS's.
        return when (type.value) {
            LoadingDialogType.SHOW.value -> observer.showLoadingDialog()
            LoadingDialogType.DISMISS.value -> observer.dismissLoadingDialog()
            else -> {

            }
        }
    }

}
