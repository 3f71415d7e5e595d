/*
 * Shows the quick-pay subscription dialogs: a prompt to complete identity details, password-error
 * notices and a fingerprint-failure prompt. Each public entry point takes a nullable activity and
 * shows nothing when it is null, and the caller's callbacks then never run. Two-button prompts are
 * built by PayDialogs.showDialogWithTitleLines and route clicks to a private handler. One-button
 * error notices come from buildErrorTipsDialog, which also dismisses the dialog when the hosting
 * ComponentActivity is destroyed.
 */
package com.oplus.pay.subscription.ui.quickpay.view

import android.app.Activity
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog2.PayDialogs
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase

object DialogView {

  private const val TAG = "DialogView"

  /**补充身份信息弹窗*/
  fun showReplenishIdentityDialog(
    activity: Activity?, onResult: ((success: Boolean) -> Unit)?, onShow: (() -> Unit)?,
  ) {
    val title = AppContext.getAppContext().getString(R.string.opay_paysub_replenish_identity_info)
    val tips = AppContext.getAppContext().getString(R.string.opay_paysub_replenish_identity_info_desc)
    val positiveBtnStr =
      AppContext.getAppContext().getString(R.string.opay_paysub_replenish_now)
    val negativeBtnStr = AppContext.getAppContext().getString(R.string.cancel)
    // showConfirmDialog reports the choice through onResult: true for the positive button, false
    // for the negative one.
    showConfirmDialog(activity, title, tips, positiveBtnStr, negativeBtnStr, onResult, onShow)
  }


  // 密码错误弹窗：按剩余次数、等待时间或已达上限分别提示
  fun showPasswordError(
    activity: ComponentActivity?, remainTimes: Int, waitTime: Int, onConfirm: (() -> Unit)? = null
  ) {
    // Branch order matters: any positive remainTimes wins over the wait time. For example,
    // remainTimes 0 with waitTime 30 shows the try-later text with "30". waitTime -1 with
    // remainTimes at or below 0 shows the fixed max-reached text. remainTimes 0 with waitTime 0
    // falls to else, so nothing shows and onConfirm is not called.
    when {
      remainTimes > 0 -> {
        val dialogTitle =
          AppContext.getAppContext().getString(R.string.opay_safe_input_payment_pass_auth_error)
        // The count selects the plural form and is also passed as the format argument.
        val dialogDesc = AppContext.getAppContext().resources.getQuantityString(
          R.plurals.opay_paysub_incorrect_password_remain_times,
          remainTimes,
          remainTimes.toString()
        )
        val positiveBtn = AppContext.getAppContext().getString(R.string.unipay_know)
        val dialog = buildErrorTipsDialog(
          activity = activity,
          title = dialogTitle,
          message = dialogDesc,
          confirmBtnText = positiveBtn,
          onConfirm = onConfirm,
          cancelable = false
        )
        dialog?.show()
      }

      remainTimes == 0 && waitTime > 0 -> {
        val dialogTitle = AppContext.getAppContext().getString(
          R.string.opay_paysub_password_incorrect_count_reached_max
        )
        val dialogDesc = AppContext.getAppContext().resources.getQuantityString(
          R.plurals.opay_paysub_try_later_please,
          waitTime,
          waitTime.toString()
        )
        val positiveBtn = AppContext.getAppContext().getString(R.string.unipay_know)
        val dialog = buildErrorTipsDialog(
          activity = activity,
          title = dialogTitle,
          message = dialogDesc,
          confirmBtnText = positiveBtn,
          onConfirm = onConfirm,
          cancelable = false
        )
        dialog?.show()
      }

      waitTime == -1 -> {
        val dialogTitle = AppContext.getAppContext().getString(
          R.string.opay_paysub_password_incorrect_count_reached_max
        )
        val dialogDesc = AppContext.getAppContext().getString(
          R.string.opay_paysub_password_incorrect_count_reached_max_desc
        )
        val positiveBtn = AppContext.getAppContext().getString(R.string.unipay_know)
        val dialog = buildErrorTipsDialog(
          activity = activity,
          title = dialogTitle,
          message = dialogDesc,
          confirmBtnText = positiveBtn,
          onConfirm = onConfirm,
          cancelable = false
        )
        dialog?.show()
      }

      else -> {

      }
    }
  }

  // 指纹验证错误弹窗
  fun showFingerprintVerifyFail(activity: Activity?, onConfirm: (() -> Unit)?) {
    // The dialog exists only for a non-null activity, and the safe calls below then make a null
    // activity a no-op.
    val dialog = activity?.let {
      val title = AppContext.getAppContext().getString(R.string.opay_paysub_fingerprint_verify_fail)
      val message =
        AppContext.getAppContext().getString(R.string.opay_paysub_fingerprint_verify_fail_desc)
      val positiveBtn =
        AppContext.getAppContext().getString(R.string.opay_paysub_proceed_confirm)
      val negativeBtn = AppContext.getAppContext().getString(R.string.cancel)
      PayDialogs.showDialogWithTitleLines(
        it, title, message, negativeBtn, positiveBtn
      ) { di, i ->
        onFingerprintFailClick(onConfirm, activity, di, i)
      }
    }
    dialog?.setCancelable(false)
    dialog?.show()
  }

  /**
   * Positive dismisses, runs onConfirm, then opens fingerprint settings for the same activity.
   * Negative only dismisses, leaving onConfirm uncalled. Other button codes are ignored.
   */
  private fun onFingerprintFailClick(
    onConfirm: (() -> Unit)?, activity: Activity, di: DialogInterface?, i: Int
  ) {
    PayLogUtil.logDebugWithTag(TAG, "which=$i")
    when (i) {
      DialogInterface.BUTTON_NEGATIVE -> {
        di?.dismiss()
        PayLogUtil.logDebugWithTag(TAG, "BUTTON_NEGATIVE")
      }

      DialogInterface.BUTTON_POSITIVE -> {
        di?.dismiss()
        onConfirm?.invoke()
        PayLogUtil.logDebugWithTag(TAG, "BUTTON_POSITIVE")
        OpenQuickPayUseCase.openFingerprintSettings(activity)
      }

      else -> {}
    }
  }

  /**
   * Returns the shown dialog, or null without showing anything when activity is null. Being
   * non-cancelable, it is not closed by back press or outside touch, so the buttons are what
   * produce an onResult value.
   */
  fun showConfirmDialog(
    activity: Activity?,
    title: String,
    message: String,
    positiveBtnStr: String,
    negativeBtnStr: String,
    onResult: ((success: Boolean) -> Unit)?,
    onShow: (() -> Unit)?,
  ): AlertDialog? {
    return activity?.let { act ->
      val dialog =
        PayDialogs.showDialogWithTitleLines(act, title, message, negativeBtnStr, positiveBtnStr) { di, i ->
          onReplenishClick(onResult, di, i)
        }
      // The listener is set before show() so that onShow fires for this showing.
      dialog.setOnShowListener {
        onDialogShown(onShow, it)
      }
      dialog.setCancelable(false)
      dialog.show()
      dialog
    }
  }

  private fun onDialogShown(
    onShow: (() -> Unit)?, di: DialogInterface?
  ) {
    PayLogUtil.logInfoWithTag(TAG, "show setOnShowListener")
    onShow?.invoke()
  }

  /**
   * onResult runs before the dismiss. Other button codes neither report nor dismiss.
   */
  private fun onReplenishClick(
    onResult: ((success: Boolean) -> Unit)?, di: DialogInterface?, i: Int
  ) {
    PayLogUtil.logDebugWithTag(TAG, "which=$i")
    when (i) {
      DialogInterface.BUTTON_NEGATIVE -> {
        onResult?.invoke(false)
        di?.dismiss()
      }

      DialogInterface.BUTTON_POSITIVE -> {
        onResult?.invoke(true)
        di?.dismiss()
      }

      else -> {}
    }
  }

  /**
   * Only the positive button is handled: the callback runs first, then the dialog is dismissed.
   * Any other button code leaves the dialog open.
   */
  private fun handleConfirmClick(
    onConfirm: (() -> Unit)?, dialog: DialogInterface, which: Int
  ) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      onConfirm?.invoke()
      dialog.dismiss()
    }
  }

  private fun buildErrorTipsDialog(
    activity: ComponentActivity?,
    title: String,
    message: String,
    confirmBtnText: String,
    cancelable: Boolean = false,
    onConfirm: (() -> Unit)? = null
  ): AlertDialog? {
    return activity?.let {
      val dialog: androidx.appcompat.app.AlertDialog = PayDialogs.showConfirmDialog(
        activity, cancelable, message, title, confirmBtnText
      ) { di, i ->
        handleConfirmClick(onConfirm, di, i)
      }
      // Applied after creation, so the dialog ends non-cancelable whatever cancelable value was
      // passed.
      dialog.setCancelable(false)

      // 页面销毁时关闭弹窗
      with(activity) {
        // Dismisses the dialog when the activity is destroyed, so it does not outlive its window.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
          override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            dialog.dismiss()
          }
        })
      }

      dialog
    }
  }

}
