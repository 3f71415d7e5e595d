/*
 * Shows a list of UserInfoItem entries as PayCOUIInputView rows, each an editable field whose
 * behaviour depends on the item's type. Binding a row first detaches the text watcher left on its
 * reused edit text. It then fills the title and text and sets alignment and input rules. Last, it
 * attaches a watcher chosen by type and records it per edit text, so the next bind can detach it.
 * Pressing Next, Done or Enter in any row calls goFreePasswordSign, and focus locks follow the
 * view model's loading and buttonEnabled values read at bind time.
 */
package bank.channel.adapter

import android.annotation.SuppressLint
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pay.bank.binding.ItemBankCardBinding
import com.coui.appcompat.cardlist.a_2
import com.coui.appcompat.edittext.COUIEditText
import com.coui.appcompat.edittext.COUIInputView
import com.oplus.pay.R
import com.oplus.pay.bank.viewmodel.BankViewModel
import com.oplus.pay.ui.widget.PayCOUIInputView
import app.request.UserInfoItem
import unnamed.ErrorClearingWatcher
import unnamed.InputTextWatcher
import unnamed.PlainTextWatcher
import unnamed.ItemInputWatcher
import java.util.WeakHashMap

internal class BankCardListAdapter(
    val goFreePasswordSign: () -> Unit,
    private val viewmodel: BankViewModel
) : ListAdapter<UserInfoItem, RecyclerView.ViewHolder>(InputItemDiffCallback()) {

    /**
     * Holds the watcher attached to each edit text so a rebind can detach it; weak keys let edit
     * texts of discarded rows be collected without explicit cleanup.
     */
    private val textWatchers = WeakHashMap<EditText, TextWatcher>()

    class InputViewHolder private constructor(binding: ItemBankCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): InputViewHolder {
                val binding = ItemBankCardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return InputViewHolder(binding)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return InputViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder.itemView
        val inputItem = getItem(position)
        bindItem(item, inputItem, position)
        // When a_2.a of the item count and position returns 3 or 4, the row's edit text gets box
        // background mode 3; any other result changes nothing here.
        when (a_2.a(itemCount, position)) {
            3, 4 -> {
                (holder.itemView as? PayCOUIInputView)?.editText?.run {
                    setBoxBackgroundMode(3)
                }
            }
        }

    }

    private fun bindItem(itemView: View, item: UserInfoItem, position: Int) {
        val boundEditText = (itemView as PayCOUIInputView).editText
        // The old watcher must go before bindTitle and setupInput call setText, otherwise the
        // previous item's watcher would react to the new item's text.
        textWatchers.remove(boundEditText)?.let { boundEditText.removeTextChangedListener(it) }
        bindTitle(itemView, item)
        setupInput(itemView, item)
    }

    private fun setupInput(itemView: PayCOUIInputView, item: UserInfoItem) {

        val editText = itemView.editText
        val rtlLanguages = arrayOf("ar", "fa", "iw", "ug").toList()
        val currentLanguage = itemView.resources.configuration.locale.language

        // Right-to-left languages align the input to the right
        if (currentLanguage in rtlLanguages) {
            editText.gravity = Gravity.RIGHT
        } else {
            editText.gravity = Gravity.LEFT
        }

        editText.setOnEditorActionListener { _: TextView, actionId: Int, event: KeyEvent? ->
            when (actionId) {
                EditorInfo.IME_NULL, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    // A hardware Enter comes here on key down and again on key up: only the down
                    // starts the flow, the up is consumed.
                    if (event?.action != KeyEvent.ACTION_UP) goFreePasswordSign()
                    true
                }
                else -> false
            }
        }

        // A single line with Done makes the keyboard show the action that the listener above turns
        // into a goFreePasswordSign call.
        editText.setSingleLine(true)
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        setRightPadding(editText, 0)
        // For type 3, keyListener is assigned after inputType because setting inputType installs
        // its own key listener; such items accept up to 36 characters from the digits and x, y, z
        // in either case.
        editText.inputType = item.inputType
        if (item.type == 3) {
            editText.filters = arrayOf(InputFilter.LengthFilter(36))
            editText.keyListener = DigitsKeyListener.getInstance("0123456789xyzXYZ")
        } else {
            // Empty filters clear a length limit that a reused view may still carry from a type 3
            // item.
            editText.filters = arrayOf<InputFilter>()
        }

        // Type 2 shows a fixed certificate text and cannot take focus; the text is set before the
        // watcher is added, so it does not trigger it.
        if (item.type == 2) {
            itemView.editText.isFocusable = false
            itemView.editText.isFocusableInTouchMode = false
            val cert = itemView.resources.getString(R.string.quick_add_bank_card_cert)
            itemView.editText.setText(cert)
        }
        bindTextWatcher(editText, item, itemView)

        val hint = item.hint
        editText.hint = hint
    }

    private fun bindTextWatcher(editText: EditText, item: UserInfoItem, itemView: View) {
        // Types 1 to 3 cast to COUIEditText and throw ClassCastException for any other EditText;
        // unknown types get no watcher and no map entry, so the next bind removes nothing.
        val watcher: TextWatcher? = when (item.type) {
            1 -> InputTextWatcher(editText as COUIEditText, item, itemView)
            2 -> ItemInputWatcher(editText as COUIEditText, item)
            3 -> ErrorClearingWatcher(editText as COUIEditText, item, itemView)
            4 -> PlainTextWatcher(editText, item, itemView)
            else -> null
        }
        watcher?.let {
            editText.addTextChangedListener(it)
            textWatchers[editText] = it
        }
    }

    private fun bindTitle(itemView: View, item: UserInfoItem) {
        val inputView: COUIInputView = itemView as PayCOUIInputView

        inputView.title = item.title
        inputView.editText.setFastDeletable(true)
        inputView.editText.setText(item.inputText)
        // Focus is restored on every bind because a reused view may have been locked by a type 2
        // item or by the checks below.
        inputView.editText.isFocusable = true
        inputView.editText.isFocusableInTouchMode = true
        when (item.type) {
            1 -> {
                // These values are read once here, so a later change in loading or buttonEnabled
                // reaches the row only when it is bound again.
                if (viewmodel.loading.value == true) {
                    inputView.editText?.isFocusable = false
                    inputView.editText?.isFocusableInTouchMode = false
                }
            }
            3 -> {
                if (viewmodel.buttonEnabled.value == true) {
                    inputView.editText?.isFocusable = false
                    inputView.editText?.isFocusableInTouchMode = false
                }
            }
        }
    }

    /**
     * Replaces only the right padding and keeps the other three; a null edit text is skipped.
     */
    private fun setRightPadding(editText: EditText?, padding: Int) {
        editText?.run {
            setPadding(paddingLeft, paddingTop, padding, paddingBottom)
        }
    }

    private class InputItemDiffCallback : DiffUtil.ItemCallback<UserInfoItem>() {
        override fun areItemsTheSame(oldItem: UserInfoItem, newItem: UserInfoItem): Boolean {
            // Identity is the item type alone, so two items of the same type in one list count as
            // the same item; full equality then decides whether the row is rebound.
            return oldItem.type == newItem.type
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: UserInfoItem, newItem: UserInfoItem): Boolean {
            return oldItem == newItem
        }
    }
}
