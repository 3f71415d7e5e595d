/*
 * Wraps a focusable PopupWindow around one padded TextView whose links respond to taps. The
 * setters change the popup's focus and outside-touch behaviour, or its text, before it is shown.
 * showWithDirection measures the text so it can place the popup above the anchor when direction is
 * 128, and shows a plain drop-down otherwise. durationDismiss is stored but never read by this
 * class.
 */
package ui.tooltip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** Card tooltip: a popup holding one text (links clickable), shown above (direction 128) or below its anchor. */
class CardDialog(context: Context, val type: Int) {
    private val contentView = TextView(context).apply {
        movementMethod = LinkMovementMethod.getInstance()
        // Converts 16 dp to pixels; at density 2.0 that is 32 px on each side.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }
    private val popup = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
    }
    var durationDismiss: Int = 0

    fun setCancelable(cancelable: Boolean) { popup.isFocusable = cancelable }

    fun setDismissOnTouchOutside(dismiss: Boolean) { popup.isOutsideTouchable = dismiss }

    fun setDuration(duration: Int) { durationDismiss = duration }

    fun setContent(text: CharSequence?) { contentView.text = text }

    fun getContentTextView(): TextView = contentView

    fun show(anchor: View, direction: Int, withArrow: Boolean, x: Int, y: Int) = showWithDirection(anchor, direction, withArrow, x, y)

    fun showWithDirection(anchor: View, direction: Int, withArrow: Boolean, x: Int, y: Int) {
        // The content has to be measured before measuredHeight below can be read.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // With a 40 px anchor and 100 px of content, y becomes y - 140, so the drop-down starts
        // 100 px above the anchor's top.
        val up = if (direction == 128) -(anchor.height + contentView.measuredHeight) else 0
        popup.showAsDropDown(anchor, x, y + up)
    }

    fun dismiss() = popup.dismiss()
}
