package app.dialog2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.pay.R
import ui.util.showProgressWithTips

/**
 * The pay screens' dialogs: questions with two buttons, notices with one, and loading dialogs with a
 * tip. Each show* shows the dialog at once and returns it; create* only builds it.
 */
object PayDialogs {

    /** A message with a negative and a positive button; both report to [listener]. */
    @JvmStatic
    @JvmOverloads
    fun showSimpleDialog(
        activity: Activity,
        message: String?,
        negativeText: String?,
        positiveText: String?,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog = showDialogWithTitleLines(activity, null, message, negativeText, positiveText, listener)

    /** A title and message with a negative and a positive button; both report to [listener]. */
    @JvmStatic
    @JvmOverloads
    fun showDialogWithTitleLines(
        activity: Activity,
        title: String?,
        msg: String?,
        negativeTxt: String?,
        positiveTxt: String?,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        val dialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Center)
            .setTitle(title)
            .setMessage(msg)
            .setNegativeButton(negativeTxt, listener)
            .setPositiveButton(positiveTxt, listener)
            .setCancelable(false)
            .create()
        dialog.show()
        return dialog
    }

    /**
     * A notice with one (negative) button that reports to [listener]; across-screen orders show it
     * centred, the others at the bottom.
     */
    @JvmStatic
    @JvmOverloads
    fun showConfirmDialog(
        activity: Activity,
        isAcross: Boolean,
        title: String?,
        message: String?,
        negativeText: String?,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        val style = if (isAcross) R.style.COUIAlertDialog_Center else R.style.COUIAlertDialog_Bottom
        val dialog = COUIAlertDialogBuilder(activity, style)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeText, listener)
            .setCancelable(false)
            .create()
        dialog.show()
        return dialog
    }

    /** A loading dialog with [message] as its tip, not shown yet. */
    @JvmStatic
    @JvmOverloads
    fun createProgressDialog(context: Context, message: String? = null): AlertDialog {
        val dialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Rotating).create()
        val tips = message ?: context.getString(R.string.in_loading)
        dialog.setOnShowListener { dialog.showProgressWithTips(tips) }
        return dialog
    }

    /** Shows a loading dialog whose tip is the string [resId]. */
    @JvmStatic
    @JvmOverloads
    fun showProgressDialog(context: Context, @StringRes resId: Int = R.string.in_loading): AlertDialog {
        val dialog = createProgressDialog(context, context.getString(resId))
        dialog.show()
        return dialog
    }

    /** Shows a question with a positive and a negative button, each with its own action (the cancel-renewal prompt). */
    @JvmStatic
    fun createCustomDialog(
        context: Context,
        title: String?,
        positive: String?,
        negative: String?,
        onPositiveClick: (DialogInterface, Int) -> Unit,
        onNegativeClick: (DialogInterface, Int) -> Unit
    ): AlertDialog {
        val dialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
            .setTitle(title)
            .setPositiveButton(positive, onPositiveClick)
            .setNegativeButton(negative, onNegativeClick)
            .create()
        dialog.show()
        return dialog
    }

    /** A warning at the bottom: title, message, a negative and a positive button, both reporting to [listener]. */
    @JvmStatic
    fun showBottomWarningDialog(
        activity: Activity,
        negativeText: String?,
        @StringRes titleId: Int,
        @StringRes messageId: Int,
        @StringRes positiveId: Int,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val dialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_BottomWarning)
            .setTitle(titleId)
            .setMessage(messageId)
            .setNegativeButton(negativeText, listener)
            .setPositiveButton(positiveId, listener)
            .create()
        dialog.show()
        return dialog
    }

    /** Shows [view] as the whole content of a dialog (the result page's paster). */
    @JvmStatic
    fun showViewDialog(activity: Activity, view: View): AlertDialog {
        val dialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Center).setView(view).create()
        dialog.show()
        return dialog
    }

    /** A title and description with an open and a close button, each reporting its button to its listener. */
    @JvmStatic
    fun showPaymentSettingDialog(
        context: Context,
        title: String?,
        description: String?,
        openContent: String?,
        closeContent: String?,
        openClickListener: (View) -> Unit,
        closeClickListener: (View) -> Unit
    ): AlertDialog {
        val dialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
            .setTitle(title)
            .setMessage(description)
            .setPositiveButton(openContent) { d, _ -> openClickListener((d as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)) }
            .setNegativeButton(closeContent) { d, _ -> closeClickListener((d as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)) }
            .create()
        dialog.show()
        return dialog
    }

    /** A list of [items] to pick one with a cancel button; shown at once. */
    @JvmStatic
    fun showChoiceDialog(
        context: Context,
        cancelText: String?,
        items: Array<String>,
        onItemClick: (DialogInterface, Int) -> Unit,
        onCancelClick: (DialogInterface, Int) -> Unit
    ): AlertDialog {
        val dialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
            .setItems(items, onItemClick)
            .setNegativeButton(cancelText, onCancelClick)
            .create()
        dialog.show()
        return dialog
    }

    /** A question titled [title] with a negative and a positive button, both reporting to [listener]; not shown yet. */
    @JvmStatic
    fun createSimpleDialog(
        context: Context,
        cancelable: Boolean,
        title: String?,
        negativeText: String?,
        positiveText: String?,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
        .setTitle(title)
        .setNegativeButton(negativeText, listener)
        .setPositiveButton(positiveText, listener)
        .setCancelable(cancelable)
        .create()
}
