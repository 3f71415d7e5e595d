/*
 * Renders a RecyclerView list of BankInfoItem rows as either a bank-card header or an editable
 * input row, picking the layout from each item's type. getItemViewType sends type STYLE_TITLE to
 * the header holder and every other type to the input holder. onBindViewHolder then fills the
 * header from the item's fields, or sets up the input's title, icon, alignment, IME action,
 * filters and a TextWatcher chosen by type. The watchers write user edits back into
 * item.inputText, so the list items hold the form's state, and the editor's done, next or Enter
 * action calls the view model's showStepTwo. A map from each EditText to its current watcher lets
 * a recycled field drop its old watcher before a new one is added.
 */
package bank.channel.adapter

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.coui.appcompat.cardlist.COUICardListHelper
import com.coui.appcompat.edittext.COUIEditText
import com.coui.appcompat.edittext.COUIInputView
import com.oplus.pay.R.id as ResIdx
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.DisplayUtil
import pay.bank.binding.ItemBankCardBinding
import pay.bank.binding.ItemBankTitleBinding
import com.oplus.pay.bank.model.request.BankInfoItem
import com.oplus.pay.bank.util.BankCardNumberFormatter
import com.oplus.pay.bank.util.BankActivityWatcherBase
import com.oplus.pay.bank.util.BankInputWatcherBase
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.ui.widget.PayCOUIInputView

import listeners.ViewClickListener

/**
 * Adapter for Bank Channel UI.
 */
class BankChannelAdapter(private val viewModel: BankChannelViewModel) :
    ListAdapter<BankInfoItem, RecyclerView.ViewHolder>(BankInfoItemCallback()) {

    /**
     * View types returned by getItemViewType, and the item type codes that drive binding; type 2
     * has no named constant but is handled in attachTextWatcher.
     */
    companion object {
        private const val VIEW_TYPE_THEME_0 = 0
        private const val VIEW_TYPE_THEME_1 = 1

        private const val STYLE_TITLE = 1
        private const val STYLE_CARD_NUMBER = 3
        private const val STYLE_SIMPLE_TEXT = 4
        private const val STYLE_ACTIVITY_TEXT = 5
        private const val STYLE_PHONE_NUMBER = 6
    }

    /**
     * getItemViewType only returns VIEW_TYPE_THEME_0 or VIEW_TYPE_THEME_1, so the null branch is
     * not reached from it; any other value would make the !! throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder? = when (viewType) {
            VIEW_TYPE_THEME_0 -> BankTitleViewHolder.create(parent)
            VIEW_TYPE_THEME_1 -> BankCardViewHolder.create(parent)
            else -> null
        }
        return holder!!
    }

    /**
     * Binds by view type, then asks the card-list helper where this position sits in a group of
     * itemCount rows, so that the closing row's input box gets a different background mode.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_THEME_0 -> bindBankItem(holder.itemView, getItem(position))
            VIEW_TYPE_THEME_1 -> bindInputItem(holder.itemView, getItem(position), position)
        }

        val theme = COUICardListHelper.getPositionInGroup(itemCount, position)
        // last item of the group or the only one
        if (theme == 3 || theme == 4) {
            val view = holder.itemView
            // Only input rows are PayCOUIInputView, so header rows skip this step.
            if (view is PayCOUIInputView) {
                val input = view.getEditText()
                input.setBoxBackgroundMode(3)
            }
        }
    }

    /**
     * Header rows reuse BankInfoItem fields: titleIcon is the logo, title is the bank name, hint
     * is the card type and inputText is the number.
     */
    private fun bindBankItem(view: View, item: BankInfoItem) {
        bindTitleBar(view, item)

        bindBankLogo(view, item)
        bindBankName(view, item)
        bindBankType(view, item)
        bindBankNumber(view, item)
    }

    /**
     * The order matters. bindInputView swaps the watcher before it sets the text, so the new
     * watcher writes that text back into this item. The error text is hidden last, so a recycled
     * row starts without an error.
     */
    private fun bindInputItem(view: View, item: BankInfoItem, position: Int) {
        setupInputView(view, item)
        bindTitleIcon(view, item)
        bindInputView(view, item)
        hideErrorText(view, position)
    }

    private fun bindInputView(view: View, item: BankInfoItem) {
        // The language codes in this list get right-aligned input and all others get left-aligned
        // input; for example, a locale whose language is "fa" ends up with Gravity.RIGHT.
        val countryArray = arrayOf<String>("ar", "fa", "iw", "ug")
        val layoutView = view as PayCOUIInputView
        val input = layoutView.getEditText()
        val language: String = layoutView.getResources().getConfiguration().locale.language
        if (countryArray.contains(language)) {
            input.setGravity(Gravity.RIGHT)
        } else {
            input.setGravity(Gravity.LEFT)
        }

        input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A hardware Enter sends a down event and then an up event. The up event is
                // consumed with no action, so showStepTwo runs once, on the down event or on a
                // null event from the soft keyboard.
                if (event?.action == KeyEvent.ACTION_UP) {
                    return true
                }
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.showStepTwo()
                    return true
                }
                return false
            }
        })
        input.setSingleLine(true)
        input.setImeOptions(EditorInfo.IME_ACTION_DONE)
        input.setInputType(item.inputType)

        // A positive extIcon reserves 32dp on the right for an icon. Otherwise the padding is
        // reset to 0, because a recycled view keeps the padding left by its previous item.
        if (item.extIcon > 0) {
            setEditPaddingEnd(input, DisplayUtil.dpToPx(input.context, 32f))
        } else {
            setEditPaddingEnd(input, 0)
        }

        // This must run before the setText below. It removes the watcher left by the previous item
        // bound to this EditText, so filling in the new text cannot write into the old item.
        attachTextWatcher(input, item, view)

        // Card-number rows cap input at 36 characters and accept only digits and x, y, z in either
        // case; other rows clear the filters, so a recycled field loses the length limit.
        if (item.type == STYLE_CARD_NUMBER) {
            input.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(36)))
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789xyzXYZ"))
        } else {
            input.setFilters(arrayOf<InputFilter>())
        }
        // When inputText is null or empty, the field is cleared and the hint is shown instead. In
        // both branches setText fires the watcher attached above, which writes the shown text back
        // into item.inputText.
        if (!TextUtils.isEmpty(item.inputText)) {
            input.setText(item.inputText)
        } else {
            input.setText("")
            input.setHint(item.hint)
        }
    }

    /**
     * The icon is shown only for a positive resource id, and its clicks go to the view model with
     * this item. Otherwise it is hidden, so a recycled row does not keep the previous item's icon.
     */
    private fun bindTitleIcon(view: View, item: BankInfoItem) {
        val layoutView = view as PayCOUIInputView

        val icon = layoutView.getImageView()
        if (item.titleIcon > 0) {
            icon.setImageResource(item.titleIcon)
            icon.setVisibility(View.VISIBLE)
            icon.setOnClickListener(object : ViewClickListener() {
                override fun onViewClick(view: View?) {
                    viewModel.handleBankItemClick(item)
                }
            })
        } else {
            icon.setVisibility(View.GONE)
        }
    }

    private fun bindBankLogo(view: View, item: BankInfoItem) {
        val logo = view.findViewById<ImageView>(ResIdx.iv_bank_logo)
        logo.setImageResource(item.titleIcon)
    }

    private fun bindBankName(view: View, item: BankInfoItem) {
        val name = view.findViewById<TextView>(ResIdx.tv_bank_name)
        name.setText(item.title)
    }

    /**
     * Spans the last four characters with a fixed text size and white colour; for the text "ABCD
     * 5678", length is 9 and start is 5, so both spans cover indices 5 to 9. When inputText is
     * empty, nothing is set here.
     */
    private fun bindBankNumber(view: View, item: BankInfoItem) {
        val bankNum = view.findViewById<TextView>(ResIdx.tv_bank_num)
        if (!TextUtils.isEmpty(item.inputText)) {
            val length = item.inputText.length
            val spannableStringBuilder: SpannableString = SpannableString(item.inputText)
            val sizeSpan: AbsoluteSizeSpan =
                AbsoluteSizeSpan(bankNum.getResources().getDimensionPixelSize(R.dimen.opay_lib_ui_TF14))
            // highlight the last four digits
            val start = length - 4
            spannableStringBuilder.setSpan(sizeSpan, start, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(bankNum.getResources().getColor(R.color.opay_lib_ui_white)),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            bankNum.setText(spannableStringBuilder)
        }
    }

    private fun bindBankType(view: View, item: BankInfoItem) {
        val bankType = view.findViewById<TextView>(ResIdx.tv_bank_type)
        bankType.setText(item.hint)
    }

    private fun hideErrorText(view: View, position: Int) {
        val layoutView = view as PayCOUIInputView
        itemCount
        layoutView.setErrorTextVisibility(View.GONE)
    }

    /**
     * The header background is chosen by matching the bank name against string-array resources.
     */
    private fun bindTitleBar(view: View, item: BankInfoItem) {
        val title = item.title
        val headItem = view.findViewById<View>(ResIdx.rl_bangk_title)
        applyBankBackground(title, headItem)
    }

    private fun setupInputView(view: View, item: BankInfoItem) {
        // Input rows must be PayCOUIInputView; the cast throws otherwise.
        val layoutView: COUIInputView = view as PayCOUIInputView
        layoutView.setTitle(item.title)
        layoutView.getEditText().setFastDeletable(true)
    }

    /**
     * Records which watcher this adapter last added to each EditText. Watchers pile up on a field,
     * so without this a recycled field would keep writing into every item it was ever bound to.
     */
    private val attachedWatchers = HashMap<EditText, TextWatcher>()

    /**
     * Removes the tracked watcher for this field, then adds one by item type. Types 2 and
     * STYLE_PHONE_NUMBER get InputTextWatcher, STYLE_CARD_NUMBER gets CardNumberWatcher,
     * STYLE_SIMPLE_TEXT gets PlainTextWatcher and STYLE_ACTIVITY_TEXT gets ActivityTextWatcher.
     * Any other type adds nothing and returns null, which leaves the field with no watcher.
     */
    private fun attachTextWatcher(editText: EditText, itemInfo: BankInfoItem, view: View): TextWatcher? {
        attachedWatchers.remove(editText)?.let { editText.removeTextChangedListener(it) }
        var textWatcher: TextWatcher? = null
        when (itemInfo.type) {
            2 -> {
                textWatcher = InputTextWatcher(editText as COUIEditText, itemInfo, view)
                editText.addTextChangedListener(textWatcher)
            }
            STYLE_CARD_NUMBER -> {
                val numberSrc = editText as COUIEditText
                textWatcher = CardNumberWatcher(numberSrc, itemInfo, view)
                editText.addTextChangedListener(textWatcher)
            }

            STYLE_SIMPLE_TEXT -> {
                textWatcher = PlainTextWatcher(editText, itemInfo, view)
                editText.addTextChangedListener(textWatcher)
            }

            STYLE_ACTIVITY_TEXT -> {
                // The field's context must be an Activity itself; the cast throws if it is some
                // other Context.
                textWatcher = ActivityTextWatcher(editText, editText.getContext() as Activity,
                        itemInfo, view)
                editText.addTextChangedListener(textWatcher)
            }

            STYLE_PHONE_NUMBER -> {
                textWatcher = InputTextWatcher(editText as COUIEditText, itemInfo, view)
                editText.addTextChangedListener(textWatcher)
            }

            else -> textWatcher?.let { editText.addTextChangedListener(it) }
        }
        // Only a non-null watcher is recorded, so the next bind of this field can remove it.
        textWatcher?.let { attachedWatchers[editText] = it }
        return textWatcher
    }


    /**
     * Keeps the left, top and bottom padding and replaces only the right padding with offset,
     * given in pixels.
     */
    private fun setEditPaddingEnd(editText: EditText?, offset: Int) {
        if (editText != null) {
            editText.setPadding(
                editText.paddingLeft,
                editText.paddingTop,
                offset,
                editText.paddingBottom
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item: BankInfoItem? = getItem(position)
        // Only STYLE_TITLE items use the header layout; any other type, or a null item, becomes an
        // input row.
        return if (item?.type == STYLE_TITLE) VIEW_TYPE_THEME_0 else VIEW_TYPE_THEME_1
    }

    /**
     * Serves type 2 and phone rows. Each edit hides the error text and stores the field's text in
     * item.inputText, or null when the field is empty.
     */
    class InputTextWatcher(
        private val editText: COUIEditText,
        private var item: BankInfoItem,
        private val itemView: View
    ) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            (itemView as PayCOUIInputView).setErrorTextVisibility(View.GONE)

            if (TextUtils.isEmpty(editable.toString())) {
                item.inputText = null
                return
            }

            val trim = editable.toString().trim()
            // When a phone number has exactly three characters after trimming, the formatter is
            // called with the field and 3, which may rewrite the text. The cursor is then moved to
            // the end.
            if (item.type == STYLE_PHONE_NUMBER && trim.length == 3) {
                BankCardNumberFormatter.formatInput(trim, 3, editText)
                editText.setSelection(editText.text.toString().length)
            }
            // The value is read from the field rather than from trim, so it holds whatever the
            // formatter left there, spaces included.
            item.inputText = editText.text.toString()
        }
    }

    /**
     * Copies the whole field into item.inputText after each edit; an empty field stores an empty
     * string rather than null.
     */
    class PlainTextWatcher(
        private var editText: EditText?,
        private var item: BankInfoItem,
        private val itemView: View
    ) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            (itemView as PayCOUIInputView).setErrorTextVisibility(View.GONE)
            item.inputText = editText?.getText().toString()
        }
    }

    class ActivityTextWatcher(
        private val editText: EditText?,
        activity: Activity?,
        private var item: BankInfoItem,
        itemView: View
    ) : BankActivityWatcherBase(itemView, editText, activity) {

        /**
         * The base class handles the edit first, and then the field's text is copied into
         * item.inputText.
         */
        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)
            item.inputText = editText?.getText().toString()
        }
    }

    class CardNumberWatcher(
        editText: COUIEditText,
        private var item: BankInfoItem,
        private val itemView: View
    ) : BankInputWatcherBase(editText) {

        /**
         * Kept as a property because the constructor parameter is only passed on to the base
         * class.
         */
        private val editText: COUIEditText = editText

        /**
         * Reads the field only after the base handling has run, so inputText matches what the
         * field shows once that handling is done.
         */
        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)
            (itemView as PayCOUIInputView).setErrorTextVisibility(View.GONE)
            item.inputText = editText.getText().toString()
        }
    }

    /**
     * Checks the colour lists in a fixed order: red, blue, green, pure green, orange, purple. It
     * uses the first list that has a non-empty entry contained in bankTitle, and a title matching
     * nothing falls back to red. For example, if "Alpha" were in both the blue and orange lists,
     * "Alpha Bank" would get blue because blue is checked first.
     */
    private fun applyBankBackground(bankTitle: String, view: View) {
        val type0Bank = view.resources.getStringArray(R.array.bank_red)
        val type1Bank = view.resources.getStringArray(R.array.bank_blue)
        val type2Bank = view.resources.getStringArray(R.array.bank_green)
        val type5Bank = view.resources.getStringArray(R.array.bank_green_pure)
        val type3Bank = view.resources.getStringArray(R.array.bank_orange)
        val type4Bank = view.resources.getStringArray(R.array.bank_purple)
        var set = false

        for (bankTitleItem in type0Bank) {
            if (!TextUtils.isEmpty(bankTitleItem)) {
                if (bankTitle.contains(bankTitleItem)) {
                    view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_red)
                    set = true
                    break
                }
            }
        }

        if (!set) {
            for (bankTitleItem in type1Bank) {
                if (!TextUtils.isEmpty(bankTitleItem)) {
                    if (bankTitle.contains(bankTitleItem)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_blue)
                        set = true
                        break
                    }
                }
            }
        }

        if (!set) {
            for (bankTitleItem in type2Bank) {
                if (!TextUtils.isEmpty(bankTitleItem)) {
                    if (bankTitle.contains(bankTitleItem)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_green)
                        set = true
                        break
                    }
                }
            }
        }

        if (!set) {
            for (bankTitleItem in type5Bank) {
                if (!TextUtils.isEmpty(bankTitleItem)) {
                    if (bankTitle.contains(bankTitleItem)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_green_pure)
                        set = true
                        break
                    }
                }
            }
        }

        if (!set) {
            for (bankTitleItem in type3Bank) {
                if (!TextUtils.isEmpty(bankTitleItem)) {
                    if (bankTitle.contains(bankTitleItem)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_orange)
                        set = true
                        break
                    }
                }
            }
        }

        if (!set) {
            for (bankTitleItem in type4Bank) {
                if (!TextUtils.isEmpty(bankTitleItem)) {
                    if (bankTitle.contains(bankTitleItem)) {
                        view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_purple)
                        set = true
                        break
                    }
                }
            }
        }

        if (!set) {
            view.setBackgroundResource(R.drawable.opay_channel_bank_bank_bg_red)
        }
    }

    /**
     * Inflates the header layout without attaching it to parent, because RecyclerView attaches
     * holder views itself.
     */
    class BankTitleViewHolder private constructor(binding: ItemBankTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): BankTitleViewHolder {
                val binding = ItemBankTitleBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                return BankTitleViewHolder(binding)
            }
        }
    }

    /**
     * The root of this layout must be a PayCOUIInputView, because every input bind method casts
     * itemView to it.
     */
    class BankCardViewHolder private constructor(binding: ItemBankCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): BankCardViewHolder {
                val binding = ItemBankCardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                return BankCardViewHolder(binding)
            }
        }
    }
}
