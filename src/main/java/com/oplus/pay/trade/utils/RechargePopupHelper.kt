/*
 * Builds the recharge warning dialog and stores the user's last choice in CacheHelper under
 * "sp_recharge_popup". Callers check shouldShowRechargePopup, show the dialog with
 * createRechargePopupDialog, then record the choice with saveRechargePopupOperate. Once "cancel"
 * or "continue_pay" is stored, later popups are suppressed.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.pay.marketing.model.response.RechargePopupContent
import com.oplus.pay.ui.util.UiHelper
import span.ClickableLinkSpan
import span.LinkMovementHolder
import pay.storage.CacheHelper

internal object RechargePopupHelper {

    private class LinkClickSpan(
        context: Context,
        private val onSpanClick: () -> Unit
    ) : ClickableLinkSpan(context) {
        /**
         * The base span handles its own click first, and then the caller's callback runs.
         */
        override fun onClick(widget: View) {
            super.onClick(widget)
            onSpanClick()
        }
    }

    private fun createLinkText(
        context: Context, text: String, linkName: String,
        onSpanClick: () -> Unit
    ): SpannableStringBuilder {
        val ssBuilder = SpannableStringBuilder(text)
        // Only the first occurrence of linkName is linked.
        val start = text.indexOf(linkName)
        val end = start + linkName.length

        // 文本中找不到链接文字时不设置点击效果
        if (start >= 0) {
            ssBuilder.setSpan(
                LinkClickSpan(context, onSpanClick), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return ssBuilder
    }

    private fun getSavedPopupOperate(): String =
        CacheHelper.open().getString("sp_recharge_popup", "") ?: ""

    fun shouldShowRechargePopup(): Boolean {
        val operate = getSavedPopupOperate()
        // A missing key reads as an empty string, so the popup keeps showing until one of these
        // two values is saved.
        return operate != "cancel" && operate != "continue_pay"
    }

    fun saveRechargePopupOperate(operate: String) {
        CacheHelper.open().putString("sp_recharge_popup", operate)
    }

    fun createRechargePopupDialog(
        activity: Activity,
        content: RechargePopupContent?,
        isWarning: Boolean,
        onSpanClick: () -> Unit,
        negative: () -> Unit,
        positive: () -> Unit
    ): AlertDialog {
        val builder = COUIAlertDialogBuilder(
            activity,
            UiHelper.getWarningDialogStyle(activity, isWarning)
        )
        // When content is null, the title, message and button texts are all empty.
        builder.setTitle(content?.title ?: "")
        builder.setMessage(
            createLinkText(
                activity, content?.detail ?: "", content?.linkName ?: "",
                onSpanClick
            )
        )
        builder.setPositiveButton(
            content?.continuePayButton ?: ""
        ) { _, _ -> positive() }
        builder.setNegativeButton(
            content?.cancelButton ?: ""
        ) { _, _ -> negative() }
        val dialog = builder.show()
        // Set on the shown dialog so that back presses and taps outside do not dismiss it.
        dialog.setCancelable(false)
        // Looked up after show, because the message view exists only from then on. It needs a
        // movement method so that taps reach the ClickableSpan.
        val dialogMsg = dialog.findViewById<TextView>(android.R.id.message)
        dialogMsg?.movementMethod = LinkMovementHolder.movementMethod
        // Any cancel of the dialog is handled the same way as the negative button.
        dialog.setOnCancelListener { negative() }
        return dialog
    }
}
