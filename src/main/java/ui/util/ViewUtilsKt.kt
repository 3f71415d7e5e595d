/*
 * Extension helpers for panels, progress dialogs and view visibility. Each body runs only when
 * PatchProxy.proxy reports that the call is not taken over through changeQuickRedirect.
 * showProgressWithTips fills an optional tip text and ties the dialog's progress animation to
 * window attach and detach. It keeps at most one such listener per decor view by storing it in a
 * view tag.
 */
package ui.util

import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coui.appcompat.panel.e_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.device.DeviceInfoHelper

// Robust hot-fix redirect, set when a patch is loaded
@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null

fun e_2.updatePanelState() {
    if (!PatchProxy.proxy(arrayOf<Any>(this), null, changeQuickRedirect, true, 19926, arrayOf<Class<*>>(e_2::class.java), Void.TYPE).isSupported) {
        // Tablets give false and non-fold devices give true; fold devices give true only when
        // getFoldState returns the string "0". The result is passed to r0.
        val isLandscape = if (DeviceInfoHelper.isTablet()) {
            false
        } else if (DeviceInfoHelper.isFoldDevice(AppContext.requiredContext)) {
            DeviceInfoHelper.getFoldState(AppContext.requiredContext) == "0"
        } else {
            true
        }
        r0(isLandscape)
    }
}

fun AlertDialog?.showProgressWithTips(tipsText: String = "") {
    var viewTreeObserver: ViewTreeObserver? = null
    if (!PatchProxy.proxy(arrayOf(this, tipsText), null, changeQuickRedirect, true, 19924, arrayOf(AlertDialog::class.java, String::class.java), Void.TYPE).isSupported) {
        val decorView = this?.window?.decorView
        val progress =
            decorView?.findViewById<com.oplus.anim.EffectiveAnimationView>(R.id.progress)
        if (!TextUtils.isEmpty(tipsText)) {
            decorView?.findViewById<TextView?>(R.id.progress_tips)?.setText(tipsText)
        }
        // The also block saves the observer so that the listener from an earlier call, kept under
        // the R.id.progress tag, can be removed before a new one is added. Without this, each call
        // would stack another listener on the same decor view.
        if (decorView != null && (decorView.getViewTreeObserver().also { viewTreeObserver = it }) != null) {
            (decorView.getTag(R.id.progress) as? ViewTreeObserver.OnWindowAttachListener)?.let {
                viewTreeObserver?.removeOnWindowAttachListener(it)
            }
            val listener = object :
                ViewTreeObserver.OnWindowAttachListener {

                // Playback starts when the dialog's window attaches and pauses when it detaches,
                // so the animation does not keep running on a detached window.
                override fun onWindowAttached() {
                    if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 19927, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                        progress?.playAnimation()
                    }
                }

                override fun onWindowDetached() {
                    if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 19928, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                        progress?.pauseAnimation()
                    }
                }
            }
            decorView.setTag(R.id.progress, listener)
            viewTreeObserver?.addOnWindowAttachListener(listener)
        }
    }
}

/**
 * GONE also removes the view from layout, unlike INVISIBLE, which keeps its space.
 */
fun View.hideView() {
    if (!PatchProxy.proxy(arrayOf(this), null, changeQuickRedirect, true, 19923, arrayOf(View::class.java), Void.TYPE).isSupported) {
        this.visibility = View.GONE
    }
}

fun View.showView() {
    if (!PatchProxy.proxy(arrayOf(this), null, changeQuickRedirect, true, 19922, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
        this.visibility = View.VISIBLE
    }
}
