/*
 * After each edit, hides the container's error text and copies the field's current text into the
 * user info item, on top of the BankInputWatcherBase handling. inputContainerView must be a
 * PayCOUIInputView, or the cast throws.
 */
package unnamed

import android.text.Editable
import android.view.View

import com.coui.appcompat.edittext.COUIEditText
import com.oplus.pay.bank.util.BankInputWatcherBase
import com.oplus.pay.ui.widget.PayCOUIInputView
import app.request.UserInfoItem

/**
 * 实现了一个自定义的TextWatcher，用于在文本框内容变化后清除错误。
 *
 * @property editText 文本框本身引用。
 * @property userInfoItem 用户信息Item。
 * @property inputContainerView 用户信息Item容器视图引用。
 */
class ErrorClearingWatcher(
  private val editText: COUIEditText,
  private var userInfoItem: UserInfoItem,
  private val inputContainerView: View
) : BankInputWatcherBase(editText) {
  override fun afterTextChanged(s: Editable) {
    super.afterTextChanged(s)
    (inputContainerView as PayCOUIInputView).setErrorTextVisibility(View.GONE)
    // Reads editText rather than s, so the stored value is what the field shows after the base
    // handler has run.
    userInfoItem.inputText = editText.text.toString()
  }
}
