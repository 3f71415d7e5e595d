/*
 * Ties an install AlertDialog to a lifecycle and dismisses it once the owner is destroyed. Apart
 * from onDestroy, each callback only delegates to DefaultLifecycleObserver's defaults.
 */
package com.oplus.pay.channel.cn.unipay.observer

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Dismisses the install dialog when its owner is destroyed.
 */
class InstallDialogLifecycleObserver constructor(private val dialog: AlertDialog) :
    DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // A supported PatchProxy result means a patch replaced this method body, so the dialog is
        // left untouched here.
        if (PatchProxy.proxy(
                arrayOf(owner),
                this,
                InstallDialogLifecycleObserver.changeQuickRedirect,
                false,
                3384,
                arrayOf(LifecycleOwner::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onDestroy(owner)
        // Runs after super.onDestroy and only dismisses the dialog. Removing this observer from
        // the lifecycle is not done here.
        dialog.dismiss()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    companion object {
        /**
         * Patch slot consulted by the onDestroy guard.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
