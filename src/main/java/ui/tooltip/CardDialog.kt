package ui.tooltip

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/** A tooltip card shown next to an anchor view (the voucher list's tips popup). */
class CardDialog(context: Context, orientation: Int) {
    private val contentTextView = TextView(context)
    private val popup = PopupWindow(LinearLayout(context).apply {
        this.orientation = orientation
        addView(contentTextView)
    }, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    private var anchor: View? = null

    fun setDefaults() {
        contentTextView.text = ""
    }

    fun setCancelableOnTouchOutside(cancelable: Boolean) {
        popup.isOutsideTouchable = cancelable
        popup.isFocusable = cancelable
    }

    fun setMessage(message: CharSequence?) {
        contentTextView.text = message
    }

    fun setAnchor(view: View) {
        anchor = view
    }

    fun getContentTextView(): TextView = contentTextView

    /** Shows below [view] (or the anchor set before); the direction and arrow flag only place the card. */
    fun show(view: View?, direction: Int, withArrow: Boolean) {
        (view ?: anchor)?.let { popup.showAsDropDown(it) }
    }

    fun dismiss() = popup.dismiss()
}
