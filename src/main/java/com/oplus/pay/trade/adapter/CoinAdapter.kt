/*
 * A RecyclerView adapter that shows a list of coin amounts, drawing each item either as a
 * checkable chip or, for items whose type equals EditType(1), as a free-entry amount field. Chip
 * taps go to onItemClick. A touch on the field moves the current selection to the edit item
 * through setCurrentCoinCheckedItem. Text typed into the field passes through
 * OtherMoneyTextWatcher, which rewrites it into a normalized amount and reports it through
 * onChange. The currentCoin LiveData is read in two places: at bind time, to restore the field's
 * text, and in the watcher, to decide whether a zero amount is reported.
 */
package com.oplus.pay.trade.adapter

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.CocoinQuotaItemBinding
import app.binding.CoinsSelectEditBinding
import app.widget.DebouncedClickListener
import app.widget.TextStyleHelper
import com.coui.appcompat.chip.COUIChip
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.SpanUtils
import kotlin.math.floor
import com.oplus.pay.trade.ui.cocoin.adapter.CoinItem
import com.oplus.pay.trade.ui.cocoin.adapter.CoinItemDiffCallback
import com.oplus.pay.trade.ui.cocoin.adapter.EditType

/**
 * The constructor takes currentCoin as the shared selection, the amount-change and selection
 * callbacks, and compact, which only shrinks chip text to 11.
 */
internal class CoinAdapter(
    private val currentCoin: LiveData<CoinItem>,
    private val onChange: (Float) -> Unit,
    val onItemClick: (CoinItem) -> Unit,
    private val setCurrentCoinCheckedItem: (CoinItem) -> Unit,
    private val compact: Boolean,
) :
    ListAdapter<CoinItem, RecyclerView.ViewHolder>(CoinItemDiffCallback()) {

    /**
     * Holds the watcher last attached by bindEditItem, so that a rebind can detach it before
     * adding a new one; the delete-key listener also reaches it through this field.
     */
    private var otherMoneyWatcher: OtherMoneyTextWatcher? = null

    /**
     * Returns 1 for the edit item and 0 for everything else, including a null item;
     * onCreateViewHolder and onBindViewHolder branch on these same two numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position)?.type == EditType(1)) 1 else 0
    }

    /**
     * Sets the "other" hint string from resources with a 12dp absolute size span covering its
     * whole length, so the hint is sized apart from the typed text.
     */
    private fun setEditHint(editText: EditText) {
        val hintSpanned = SpannableString(editText.context.getString(R.string.kebi_other))
        val spanLength = hintSpanned.length
        val absoluteSizeSpan = AbsoluteSizeSpan(12, true)
        hintSpanned.setSpan(
            absoluteSizeSpan,
            0,
            spanLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        editText.hint = SpannedString(hintSpanned)
    }

    /**
     * Clears the hint before focusing the field. The listener is installed only after
     * requestFocus, so the resulting focus gain never reaches it and only a later focus loss
     * triggers the reset.
     */
    private fun focusEditText(
        editText: EditText,
        focusChangeListener: View.OnFocusChangeListener
    ) {
        editText.isCursorVisible = true
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.hint = ""
        editText.requestFocus()
        editText.findFocus()
        editText.onFocusChangeListener = focusChangeListener
    }

    private fun bindChipItem(
        viewHolder: View,
        coinItem: CoinItem
    ) {
        // Repeated taps within 500 ms are collapsed into a single onItemClick call.
        viewHolder.setOnClickListener(DebouncedClickListener(500L) {
            onItemClick.invoke(coinItem)
        })
        val cuiChip: COUIChip = viewHolder.findViewById(R.id.chip)
        cuiChip.isChecked = coinItem.isChecked
        // The amount is truncated by toInt, so a count of 12.7 is shown as "12" followed by the
        // kebis string.
        val spanned =
            SpanUtils().append(coinItem.coinCount.toInt().toString())
                .append(cuiChip.context.getString(R.string.kebis)).create()
        cuiChip.text = spanned
        if(compact) {
            cuiChip.setTextSize(11f)
        }
    }

    /**
     * The soft keyboard is hidden only while the input method manager reports that it is active.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isActive) {
            inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }
    }

    private fun bindEditItem(
        viewHolder: View,
        coinItem: CoinItem
    ) {
        val tvMoneyEdit = viewHolder.findViewById<EditText>(R.id.tv_money_edit)
        setEditHint(tvMoneyEdit)
        // Resets the field to its hint state once it loses focus
        val onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                setEditHint(tvMoneyEdit)
                tvMoneyEdit.setText("")
                tvMoneyEdit.isCursorVisible = false
                tvMoneyEdit.clearFocus()
                tvMoneyEdit.onFocusChangeListener = null
                tvMoneyEdit.isSelected = false;
                hideKeyboard(tvMoneyEdit)
            }
        }
        // When the current coin is the edit item, its amount is written back into the field: 0
        // leaves it empty, 50.0 becomes "50" and 12.5 stays "12.5". A negative count leaves the
        // text untouched.
        if(currentCoin.value?.type == EditType(1)) {
            tvMoneyEdit.isSelected = true
            if(currentCoin.value?.coinCount == 0f) {
                tvMoneyEdit.setText("")
            } else if((currentCoin.value?.coinCount ?: 0f) > 0) {
                if(floor((currentCoin.value?.coinCount?:0f).toDouble()).toFloat() == currentCoin.value?.coinCount) {
                    tvMoneyEdit.setText(currentCoin.value?.coinCount?.toInt().toString())
                } else {
                    tvMoneyEdit.setText(currentCoin.value?.coinCount.toString())
                }
            }
            focusEditText(tvMoneyEdit, onFocusChangeListener)
        }
        // On finger up, the previous current coin is unchecked by mutating the LiveData value in
        // place. The typed amount, or 0 when the field is empty, is then copied into this item
        // before it is handed to setCurrentCoinCheckedItem.
        tvMoneyEdit.setOnTouchListener { _, event ->
            if (MotionEvent.ACTION_UP == event.action) {
                currentCoin.value?.isChecked = false
                if (!TextUtils.isEmpty(tvMoneyEdit.text.toString())) {
                    coinItem.coinCount = tvMoneyEdit.text.toString().toFloat()
                } else {
                    coinItem.coinCount = 0f
                }
                setCurrentCoinCheckedItem.invoke(coinItem)
                focusEditText(tvMoneyEdit, onFocusChangeListener)
                if(coinItem.type == EditType(1)) {
                    // isChecked is read after the selection callback has run, so the field's
                    // selected state reflects whatever that callback set.
                    tvMoneyEdit.isSelected = coinItem.isChecked
                }
            }
            // Returning false lets the EditText still handle the touch itself, for example to
            // place the cursor.
            return@setOnTouchListener false
        }
        // Removing the previous watcher first keeps a recycled field from running several watchers
        // for each edit.
        tvMoneyEdit.removeTextChangedListener(otherMoneyWatcher)
        otherMoneyWatcher = OtherMoneyTextWatcher(tvMoneyEdit, onChange, currentCoin)
        tvMoneyEdit.addTextChangedListener(otherMoneyWatcher)
        // The Next action closes the keyboard and is consumed; every other action is left to
        // default handling.
        tvMoneyEdit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(v)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        // A delete key press lets the watcher report a cleared amount
        tvMoneyEdit.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                otherMoneyWatcher?.setSkipAutoFormat(true)
                // Both branches return false, so the delete key still removes text after the flag
                // is set.
                return@setOnKeyListener false
            } else {
                return@setOnKeyListener false
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> bindChipItem(holder.itemView, getItem(position))
            1 -> bindEditItem(holder.itemView, getItem(position))
        }
    }

    /**
     * A view type other than 0 or 1 reaches the !! and throws a NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> ChipViewHolder.create(parent)
            1 -> EditViewHolder.create(parent)
            else -> null
        }!!
    }

    class ChipViewHolder private constructor(binding: CocoinQuotaItemBinding) :
        RecyclerView.ViewHolder(binding.rootView) {
        companion object {
            fun create(parent: ViewGroup): ChipViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = CocoinQuotaItemBinding.inflate(inflater, parent, false)
                return ChipViewHolder(binding)
            }
        }
    }

    class EditViewHolder private constructor(binding: CoinsSelectEditBinding) :
        RecyclerView.ViewHolder(binding.rootView) {
        companion object {
            fun create(parent: ViewGroup): EditViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = CoinsSelectEditBinding.inflate(inflater, parent, false)
                return EditViewHolder(binding)
            }
        }
    }

    /**
     * Rewrites the field's text in onTextChanged, then reports the parsed amount in
     * afterTextChanged. Its own setText calls re-enter both callbacks.
     */
    private class OtherMoneyTextWatcher(
        private var mOtherMoneyEditText: EditText,
        private val onChange: (Float) -> Unit,
        private val currentCoin: LiveData<CoinItem>
    ) : TextWatcher {
        private val maxAmount = 10000f
        private var lastValue: Float? = 0f
        /**
         * Set by a delete key press and cleared after each amount is reported.
         */
        private var skipAutoFormat: Boolean = false

        /**
         * The cursor is moved only when the field's length equals newValue, that is, to the end of
         * the text just set.
         */
        private fun setCursorIfAtEnd(text: EditText, newValue: Int) {
            if (text.length() == newValue) {
                text.setSelection(newValue)
            }
        }

        fun setSkipAutoFormat(value: Boolean) {
            skipAutoFormat = value
        }


        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Strips leading zeros, scales down amounts at or above maxAmount and keeps at most two decimals
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            var editable = s
            var isChange = false
            val editStr = s.toString().trim()
            // Leading zeros are stripped unless a "." follows the first zero: "007" becomes "7"
            // and "000" becomes empty, while "0.5" and a lone "0" stay as they are.
            if (editStr.startsWith("0") && editStr.length > 1 && !TextUtils.equals(
                    ".",
                    editStr.substring(1, 2)
                )
            ) {
                var newEdit = editStr
                isChange = true
                while (newEdit.startsWith("0")) {
                    newEdit = newEdit.substring(1, newEdit.length)
                }
                editable = newEdit
            }
            // The amount is parsed from the field's current text, not from the stripped copy; text
            // that does not parse counts as 0.
            lastValue = try {
                var amount = 0.0f
                if (editable.isNotEmpty()) {
                    amount = mOtherMoneyEditText.text.toString().trim().toFloat()
                }
                amount
            } catch (e: Exception) {
                0f
            }
            // An amount at or above 10000 is divided by 10: typing "12345" gives 1234.5, and the
            // field is rewritten to "1234.5".
            if (lastValue!! >= maxAmount) {
                lastValue = lastValue!! / 10
                isChange = true
                editable = lastValue.toString()
            }
            // A lone "." becomes "0." with the cursor placed after it. "1.234" has three digits
            // after the point, so it is cut to indexOf(".") + 3 characters, giving "1.23".
            if (editable.toString().contains(".")) {
                if (TextUtils.equals(".", editable.toString().trim())) {
                    editable = "0$editable"
                    if (!TextUtils.equals(mOtherMoneyEditText.text, editable)) {
                        mOtherMoneyEditText.setText(editable)
                        mOtherMoneyEditText.setSelection(2)
                    }
                    isChange = false
                } else if (editable.length - 1 - editable.toString()
                        .indexOf(".") > 2
                ) {
                    editable =
                        editable.subSequence(
                            0,
                            editable.toString().indexOf(".") + 2 + 1
                        )
                    if (!TextUtils.equals(mOtherMoneyEditText.text, editable)) {
                        mOtherMoneyEditText.setText(editable)
                        setCursorIfAtEnd(mOtherMoneyEditText, editable.length)
                    }
                    isChange = false
                }
            }
            // The text is replaced only when it differs from what is already shown, which stops
            // the re-entry started by setText.
            if (isChange) {
                if (!TextUtils.equals(mOtherMoneyEditText.text, editable)) {
                    mOtherMoneyEditText.setText(editable)
                    setCursorIfAtEnd(mOtherMoneyEditText, editable.length)
                }
            }
            // Non-empty text is shown in bold at 14dp; empty text resets the typeface and turns
            // off fake bold so the hint is drawn plainly.
            if (editable.isNotEmpty()) {
                TextStyleHelper.setBoldTypeface(mOtherMoneyEditText)
                mOtherMoneyEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            } else {
                TextStyleHelper.resetTypeface(mOtherMoneyEditText)
                mOtherMoneyEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                val textPaint = mOtherMoneyEditText.paint
                textPaint.isFakeBoldText = false;
            }
        }

        override fun afterTextChanged(s: Editable) {
            // The amount is parsed again from the final text, with empty or unparseable text
            // counting as 0.
            lastValue = try {
                var amount = 0.0f
                if (s.isNotEmpty()) {
                    amount = mOtherMoneyEditText.text.toString().trim().toFloat()
                }
                amount;
            } catch (e: Exception) {
                0f
            }

            when {
                (lastValue!!) > 0f -> {
                    onChange.invoke(lastValue!!)
                    skipAutoFormat = false
                }
                lastValue == 0f -> {
                    // A zero amount only replaces a positive one after a delete key press
                    if ((currentCoin.value?.coinCount ?: 0f) > 0f && !skipAutoFormat) {
                        return
                    }
                    onChange.invoke(lastValue!!)
                    skipAutoFormat = false
                }
            }
        }
    }
}
