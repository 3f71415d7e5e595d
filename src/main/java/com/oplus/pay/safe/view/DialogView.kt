/*
 * Shows error dialogs for payment-password failures. showErrorDialog chooses the title and message
 * from the remaining attempts and lockout seconds. buildErrorTipsDialog then creates the dialog,
 * ties its dismissal to the activity's destruction, and routes clicks to onConfirmClicked.
 */
package com.oplus.pay.safe.view

import android.content.DialogInterface
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import app.dialog2.PayDialogs

/**
 * 显示弹窗
 */
object DialogView {

    private fun buildErrorTipsDialog(activity : ComponentActivity?, title : String?, message : String?, button : String, cancelable : Boolean = false, confirm : (() -> Unit)? = null) : AlertDialog? {
        // When activity is null this returns null, so the caller's ?.show() does nothing.
        return activity?.let { activity ->
            val dialog = PayDialogs.showConfirmDialog(
                activity, cancelable, title, message, button
            ) { dialogInterface, which ->
                onConfirmClicked(confirm, dialogInterface, which)
            }
            // This makes the dialog non-cancelable whatever value of cancelable was passed to
            // PayDialogs.
            dialog.setCancelable(false)
            dialog.window?.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            // 页面销毁时关闭弹窗
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    dialog.dismiss()
                }
            })
            dialog
        }
    }

    /**
     * Only the positive button runs confirm and then dismisses. Other buttons get no handling
     * here.
     */
    private fun onConfirmClicked(confirm: (() -> Unit)?, dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            confirm?.invoke()
            dialog.dismiss()
        }
    }

    fun showErrorDialog(activity: ComponentActivity?, remainTimes : Int, remainSeconds : Int, confirm : (() -> Unit)? = null) {
        val title: String?
        val message : String?
        val button: String
        // The branches are checked in order. For example, remainTimes=2 with remainSeconds=-1
        // takes the first branch, while remainTimes=0 with remainSeconds=-1 takes the third. If no
        // branch matches, such as remainTimes=0 with remainSeconds=0, no dialog is shown.
        when {
            remainTimes > 0 -> {
                title = AppContext.getAppContext().getString(R.string.opay_safe_input_payment_pass_auth_error)
                // getQuantityString picks the plural form by remainTimes and fills in its text
                // value. For example, remainTimes=1 selects the singular form.
                message = AppContext.getAppContext().resources.getQuantityString(
                    R.plurals.opay_paysub_incorrect_password_remain_times,
                    remainTimes, remainTimes.toString()
                )
                button = AppContext.getAppContext().getString(R.string.unipay_know)
                buildErrorTipsDialog(activity, title, message, button, confirm = confirm)?.show()
            }
            remainTimes == 0 && remainSeconds > 0 -> {
                title = AppContext.getAppContext().getString(R.string.opay_paysub_password_incorrect_count_reached_max)
                message = AppContext.getAppContext().resources.getQuantityString(
                    R.plurals.opay_paysub_try_later_please,
                    remainSeconds, remainSeconds.toString()
                )
                button = AppContext.getAppContext().getString(R.string.unipay_know)
                buildErrorTipsDialog(activity, title, message, button, confirm = confirm)?.show()
            }
            // This branch is reached whenever remainSeconds is -1 and remainTimes is not positive.
            // It shows a fixed description with no count.
            remainSeconds == -1 -> {
                title = AppContext.getAppContext().getString(R.string.opay_paysub_password_incorrect_count_reached_max)
                message = AppContext.getAppContext().getString(R.string.opay_paysub_password_incorrect_count_reached_max_desc)
                button = AppContext.getAppContext().getString(R.string.unipay_know)
                buildErrorTipsDialog(activity, title, message, button, confirm = confirm)?.show()
            }
        }
    }

}
