/*
 * After the BankInputWatcherBase handling, copies the field's full text into item.inputText, so an
 * emptied field stores an empty string rather than null.
 */
package unnamed

import android.text.Editable

import com.coui.appcompat.edittext.COUIEditText
import com.oplus.pay.bank.util.BankInputWatcherBase
import app.request.UserInfoItem

class ItemInputWatcher(private val editText: COUIEditText, private var item: UserInfoItem) :
  BankInputWatcherBase(editText) {
  override fun afterTextChanged(s: Editable) {
    super.afterTextChanged(s)
    item.inputText = editText.text.toString()
  }
}
