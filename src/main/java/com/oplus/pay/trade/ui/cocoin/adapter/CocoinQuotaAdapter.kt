/*
 * Binds a list of coin quota choices where each row is either a fixed-amount chip or a free-entry
 * amount field, chosen by the item's type. Chip rows report taps through onItemClick and hide the
 * custom keyboard. The entry row ties an EditText to the shared currentSelectCoin LiveData, the
 * custom NumberKeyboard and one OtherMoneyTextWatcher. That watcher normalises typed text (leading
 * zeros, a lone dot, at most two decimals, the maxAmount cap) and passes the parsed amount to
 * onChange. Losing focus resets the field to its hint and hides the soft keyboard.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.chip.COUIChip
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.ui.keyboard.NumberKeyboard
import kotlin.math.floor
import app.widget.DebouncedClickListener
import app.widget.TextStyleHelper

internal class CocoinQuotaAdapter(
    private val currentSelectCoin: MutableLiveData<CoinItem>,
    private val onChange: (price: Float) -> Unit,
    private val onItemClick: (item: CoinItem) -> Unit,
    private val keyboard: NumberKeyboard?
) : ListAdapter<CoinItem, RecyclerView.ViewHolder>(CoinItemDiffCallback()) {
    /**
     * Only one watcher reference is kept, and rebinding the entry row removes the previous watcher
     * before adding a new one, so watchers do not stack on the same EditText.
     */
    private var otherMoneyWatcher: OtherMoneyTextWatcher? = null
    /**
     * Items whose type equals EditType(1) map to view type 1, the amount field. Every other item,
     * including a null one, maps to 0, a chip.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.type == EditType(1)) 1 else 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var result: RecyclerView.ViewHolder? = null
        when (viewType) {
            0 -> {
                result = BannerViewHolder.create(parent)
            }

            1 -> {
                result = CoinItemViewHolder.create(parent)
            }
        }
        // result is always assigned here, because getItemViewType only returns 0 or 1.
        return result!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                bindChip(holder.itemView, getItem(position))
            }

            1 -> {
                bindMoneyEdit(holder.itemView, getItem(position))
            }
        }
    }

    /**
     * Chip taps are debounced at 500 ms; each tap selects the item through onItemClick and hides
     * the custom keyboard.
     */
    private fun bindChip(view: View, item: CoinItem) {
        var onChipClick: (View) -> Unit = { v ->
            onItemClick(item)
            keyboard?.hideCustomKeyboard()
        }
        view.setOnClickListener(DebouncedClickListener(
            500L,
            onChipClick
        ))
        view.findViewById<COUIChip>(R.id.chip).let {
            it.isChecked = item.isChecked
            // The label is the truncated integer part of coinCount, e.g. 12.7 shows as "12",
            // followed by a space and the localized unit string.
            it.text =
                SpanUtils().append(item.coinCount.toInt().toString()).append(" ")
                    .append(it.context.getString(R.string.kebis)).create()
            // The text width is measured before layout so ChipPaddingListener can center the label
            // once the chip has its final width; a new listener is added on every bind.
            it.viewTreeObserver.addOnGlobalLayoutListener(
                ChipPaddingListener(it, it.paint.measureText(it.text.toString()))
            )
        }
    }



    private fun bindMoneyEdit(view: View, item: CoinItem) {
        view.findViewById<EditText>(R.id.tv_money_edit).apply {
            keyboard?.setEditText(this)
            setOtherHint(this)
            // On focus loss the field returns to its hint and empties, then detaches this
            // listener, so it acts again only after showEditing reinstalls it.
            val listener = View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    setOtherHint(this)
                    setText("")
                    isCursorVisible = false
                    clearFocus()
                    onFocusChangeListener = null
                    isSelected = false
                    hideKeyboard(this)
                }
            }
            // When the entry row is the current selection, its text is restored: 0 shows empty
            // (the hint), 25.0 shows "25", and 25.5 shows "25.5". The field is then put into edit
            // mode.
            if (currentSelectCoin.value?.type == EditType(1)) {
                isSelected = true
                if (currentSelectCoin.value?.coinCount == 0f) {
                    setText("")
                } else if ((currentSelectCoin.value?.coinCount ?: 0f) > 0f) {
                    val floorCount = floor(currentSelectCoin.value?.coinCount ?: 0f)
                    if (floorCount == currentSelectCoin.value?.coinCount) {
                        setText(floorCount.toInt().toString())
                    } else {
                        setText(currentSelectCoin.value?.coinCount.toString())
                    }
                }
                showEditing(this, listener)
            }

            // On finger up, the previous selection is unchecked and the typed text (or 0 when
            // empty) is copied into the item. The item is reported before the field enters edit
            // mode. Returning false lets the EditText still handle the touch itself.
            setOnTouchListener { v: View?, event: MotionEvent ->
                if (MotionEvent.ACTION_UP == event.action) {
                    currentSelectCoin.value?.isChecked = false
                    if (!TextUtils.isEmpty(text.toString())) {
                        item.coinCount = text.toString().toFloat()
                    } else {
                        item.coinCount = 0.0f
                    }
                    onItemClick(item)
                    showEditing(this, listener)
                    // isSelected reads item.isChecked only after onItemClick has run.
                    if (item.type == EditType(1)) {
                        isSelected = item.isChecked
                    }
                }
                false
            }

            removeTextChangedListener(otherMoneyWatcher)
            otherMoneyWatcher = OtherMoneyTextWatcher(this, onChange, currentSelectCoin)
            addTextChangedListener(otherMoneyWatcher)

            // The IME Next action only hides the soft keyboard and consumes the event; other
            // actions fall through.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(v)
                    return@setOnEditorActionListener true
                }
                false
            }
            // A delete key press marks the user as editing, so afterTextChanged reports a drop to
            // 0 instead of skipping it.
            keyboard?.setOnDeleteKeyListener(object : NumberKeyboard.OnDeleteKeyListener {
                override fun onDeleteKey() {
                    PayLogUtil.logDebugWithTag("CocoinQuotaAdapter", "onDeleteKeyClicked")
                    otherMoneyWatcher?.setUserEditing(true)
                }
            })
        }
    }

    /**
     * Makes the field focusable and focused and clears its hint while editing. The focus listener
     * installed here is what later restores the hint.
     */
    private fun showEditing(text: EditText, listener: View.OnFocusChangeListener) {
        text.apply {
            isCursorVisible = true
            isFocusable = true
            isFocusableInTouchMode = true
            hint = ""
            requestFocus()
            findFocus()
            onFocusChangeListener = listener
        }
    }

    /**
     * The hint is the localized text at 12 dp (AbsoluteSizeSpan with dip set to true) over its
     * whole length, wrapped as a SpannedString.
     */
    private fun setOtherHint(text: EditText) {
        val hint =
            SpannableString(text.context.getString(R.string.kebi_other))
        hint.setSpan(
            AbsoluteSizeSpan(
                12,
                true
            ),
            0, hint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text.hint = SpannedString(hint)
    }

    /**
     * Hides the soft input for the view's window only when the input method manager reports it is
     * active.
     */
    private fun hideKeyboard(v: View) {
        val imm =
            v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(
                v.applicationWindowToken,
                0
            ) //强制隐藏键盘
        }
    }

    /**
     * onTextChanged normalises the field's text, and afterTextChanged reports the parsed amount.
     * The setText calls made here re-enter both callbacks, and each call is guarded by a text
     * comparison so the rewrite settles.
     */
    private class OtherMoneyTextWatcher(
        mOtherMoneyEditText: EditText,
        private val onChange: (price: Float) -> Unit,
        private val currentCoin: MutableLiveData<CoinItem>
    ) : TextWatcher {
        /**
         * The delete key sets this flag, and it is cleared after each reported value. While it is
         * false, a drop to 0 is not reported when the current selection has a positive count.
         */
        private var userEditing = false
        private var editText: EditText? = null
        /**
         * Values at or above this are divided by 10. For example, typing a fifth digit into 1000
         * gives 10000, which is rewritten as "1000.0".
         */
        private val maxAmount = 10000f
        /**
         * Last parsed amount; it is 0 when the field is empty or its text does not parse.
         */
        private var lastValue: Float? = 0f

        init {
            editText = mOtherMoneyEditText
        }

        /**
         * Moves the cursor only when position equals the text length, so the cursor can only land
         * at the end.
         */
        private fun setCursorAtEnd(text: EditText, position: Int) {
            if (text.length() == position) {
                text.setSelection(position)
            }
        }

        /**
         * 是否用户在编辑状态
         */
        fun setUserEditing(b: Boolean) {
            userEditing = b
        }

        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            var s = s
            var isChanged = false
            // Leading zeros are stripped unless a dot follows the first zero, e.g. "007" becomes
            // "7" while "0.5" is kept.
            var changedText = s.toString().trim { it <= ' ' }
            if (changedText.startsWith("0") && changedText.length > 1) {
                val nextChar = changedText.substring(1, 2)
                if (!TextUtils.equals(".", nextChar)) {
                    while (changedText.startsWith("0")) {
                        changedText = changedText.substring(1, changedText.length)
                        s = changedText
                    }
                    isChanged = true
                }
            }
            // This parses the field's current text, not the stripped s. It falls back to 0 on
            // empty or unparsable text.
            lastValue = try {
                if (s.isNotEmpty()) editText!!.text.toString().trim { it <= ' ' }.toFloat() else 0f
            } catch (e: Exception) {
                0f
            }
            if (lastValue!! >= maxAmount) {
                lastValue = lastValue!! / 10
                s = lastValue.toString()
                isChanged = true
            }
            if (s.toString().contains(".")) {
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (TextUtils.equals(".", s.toString().trim { it <= ' ' })) {
                    s = "0$s"
                    if (!TextUtils.equals(editText!!.text, s)) {
                        editText!!.setText(s)
                        editText!!.setSelection(2)
                    }
                    isChanged = false
                } else if (s.length - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString()
                        .subSequence(0, s.toString().indexOf(".") + 3)
                    if (!TextUtils.equals(editText!!.text, s)) {
                        editText!!.setText(s)
                        setCursorAtEnd(editText!!, s.length)
                    }
                    isChanged = false
                }
            }
            // Leading-zero and cap rewrites are applied here; the comparison stops the re-entrant
            // call from rewriting the text again.
            if (isChanged && !TextUtils.equals(editText!!.text, s)) {
                editText!!.setText(s)
                setCursorAtEnd(editText!!, s.length)
            }
            // Non-empty text is bold. Empty text, which shows the hint, uses the regular typeface
            // with fake bold cleared. The size is 14 dp either way.
            if (s.isNotEmpty()) {
                TextStyleHelper.setBoldTypeface(editText!!)
                editText!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            } else {
                TextStyleHelper.resetTypeface(editText!!)
                editText!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                val paint = editText!!.paint
                paint.isFakeBoldText = false
            }
        }

        /**
         * Any positive amount is reported. A 0 (from empty or unparsable text) is reported only if
         * the current selection has no positive count or the delete key was pressed. For example,
         * clearing the field on focus loss while the selection holds 50 sends nothing.
         */
        override fun afterTextChanged(editable: Editable) {
            val lastValue = try {
                if (editable.isNotEmpty()) editText!!.text.toString().trim { it <= ' ' }.toFloat() else 0f
            } catch (e: Exception) {
                0f
            }
            this.lastValue = lastValue
            if (lastValue > 0) {
                onChange.invoke(lastValue)
                userEditing = false
            } else if (lastValue == 0f) {
                if ((currentCoin.value?.coinCount ?: 0f) > 0 && !userEditing) {
                    return
                }
                onChange.invoke(lastValue)
                userEditing = false
            }
        }
    }

}
