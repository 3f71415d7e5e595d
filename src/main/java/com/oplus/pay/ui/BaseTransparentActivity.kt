/*
 * Base for floating, transparent activities. It keeps one loading dialog that is created on first
 * use, reshown with new tips on each showLoadingDialog call, and dropped after
 * dismissLoadingDialog. When the window attaches and detaches, it starts and stops the dialog's
 * progress animation. It also tracks whether the activity has been paused yet, and saves that flag
 * across recreation under "first_flag".
 */
package com.oplus.pay.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewTreeObserver

import androidx.appcompat.app.AlertDialog

import com.oplus.anim.EffectiveAnimationView
import com.oplus.pay.R

import java.lang.ref.SoftReference

import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import ui.util.showProgressWithTips

/**
 *
 * BaseTransparentActivity
 *
 *  Floating Frame
 */
open class BaseTransparentActivity : BaseActivity(), ViewTreeObserver.OnWindowAttachListener {
    private var loadingDialog: AlertDialog? = null
    /**
     * Stays true until the first onPause. Its value is saved and restored, so a recreated activity
     * keeps false.
     */
    private var firstFlag = true
    /**
     * Builds a dialog with the rotating style and default loading tips. The result is stored in
     * loadingDialog for reuse.
     */
    private fun createLoadingDialog() {
        val dialog: AlertDialog = COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Rotating).create()
        val tips = dialog.getContext().getResources().getString(R.string.in_loading)
        dialog.showProgressWithTips(tips)
        loadingDialog = dialog
    }

    override fun onPause() {
        super.onPause()
        firstFlag = false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Defaults to true when the saved state has no flag.
        firstFlag = savedInstanceState.getBoolean("first_flag", true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("first_flag", firstFlag)
    }

    fun showLoadingDialog(
        resId: Int = R.string.in_loading,
        cancelable: Boolean = false,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) {
        val activityRef = SoftReference<BaseTransparentActivity>(this)
        if (loadingDialog == null && activityRef.get() != null) {
            createLoadingDialog()
        }
        val dialog = this.loadingDialog
        if (dialog != null) {
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(false)
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener)
            }
            // A dialog that is already showing is dismissed and shown again, so a repeat call
            // applies the new tips. The isFinishing checks avoid showing on a finishing activity.
            // Any exception from showing or setting the tips is caught and ignored, and the dialog
            // may stay hidden.
            if (!isFinishing() && dialog.isShowing()) {
                dialog.dismiss()
            }
            if (!isFinishing() && !dialog.isShowing()) {
                try {
                    dialog.show()
                    val tips = dialog.getContext().getResources().getString(resId)
                    dialog.showProgressWithTips(tips)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun dismissLoadingDialog() {
        val dialog = loadingDialog
        // loadingDialog is cleared only when the dialog was showing, even if dismiss throws. The
        // next showLoadingDialog then builds a fresh dialog, while a dialog that is not showing is
        // kept.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss()
            } finally {
                loadingDialog = null
            }
        }
    }

    override fun onWindowAttached() {
        val loading = loadingDialog
        if (loading != null) {
            // The progress view may not exist before the dialog is created, so a null result is
            // skipped.
            val progress = loading.findViewById<EffectiveAnimationView>(R.id.progress)
            if (progress != null) {
                progress.playAnimation()
            }
        }
    }

    override fun onWindowDetached() {
        val loading = loadingDialog
        if (loading != null) {
            val progress = loading.findViewById<EffectiveAnimationView>(R.id.progress)
            if (progress != null) {
                progress.cancelAnimation()
            }
        }
    }

    /**
     * Is first in.
     *
     */
    val isFirstFlag: Boolean
        get() = firstFlag
}
