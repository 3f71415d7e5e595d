/*
 * Clears the container's error on every edit and keeps the user info item's inputText in step with
 * the field. For items of type 6, it reformats the text and moves the caret to the end once the
 * trimmed text is exactly three characters.
 */
package unnamed

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.coui.appcompat.edittext.COUIEditText
import com.oplus.pay.bank.util.BankCardNumberFormatter
import com.oplus.pay.ui.widget.PayCOUIInputView
import app.request.UserInfoItem

/**
 * 实现了TextWatcher接口，用于监控和处理用户在文本框中输入的内容。
 *
 * @property editText 文本框本身引用。
 * @property userInfoItem 用户信息Item。
 * @property inputContainerView 用户信息Item容器视图引用。
 */
class InputTextWatcher(
  private val editText: COUIEditText,
  private var userInfoItem: UserInfoItem,
  private val inputContainerView: View
) : TextWatcher {
  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
  }

  override fun afterTextChanged(s: Editable) {
    (inputContainerView as PayCOUIInputView).setErrorTextVisibility(View.GONE)
    val textInput = s.toString()
    // An empty field stores null, not an empty string, and skips formatting.
    if (TextUtils.isEmpty(textInput)) {
      userInfoItem.inputText = null
      return
    }
    // Drops leading and trailing spaces and control characters. For example, " 123 " trims to
    // "123" (length 3) and triggers formatting, but "12 3" stays length 4 and does not.
    val trim = textInput.trim { it <= ' ' }
    // 类型为6且输入满3位时，格式化文本并将光标移到末尾
    if (userInfoItem.type == 6 && trim.length == 3) {
      BankCardNumberFormatter.formatInput(trim, 3, editText)
      editText.setSelection(editText.text.toString().length)
    }
    // Read back from the field so the stored value includes any change the formatter made.
    userInfoItem.inputText = editText.text.toString()
  }
}
