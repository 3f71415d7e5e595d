/*
 * Watches one user-info input. After each edit it hides the input view's error text and copies the
 * EditText's current text into the item.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import app.request.UserInfoItem

import com.oplus.pay.ui.widget.PayCOUIInputView

/**
 * itemView must be a PayCOUIInputView, or every text change throws ClassCastException.
 */
class PlainTextWatcher(
    private var editText: EditText?,
    private var item: UserInfoItem,
    private val itemView: View
) : TextWatcher {
    /**
     * Only the final text matters, so these two callbacks are left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        (itemView as PayCOUIInputView).setErrorTextVisibility(View.GONE)
        item.inputText = editText?.text.toString()
    }
}
