/*
 * Shows a row of single-digit numeric boxes for an SMS code, built as codeLength EditText children
 * followed by one full-size overlay View at index codeLength, an order that onLayout, onKey and
 * the helpers rely on. Every box shares this view as TextWatcher, so each edit runs
 * notifyInputChanged, which joins the digits, reports them to listener and moves focus and
 * keyboard to the first empty box. Delete key-ups arrive through onKey and clear the last filled
 * box, and taps land on the overlay and go to checkLastInput.
 */
package com.oplus.pay.bank.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.DisplayUtil
import java.lang.reflect.Field

class SmsVerifyCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : ViewGroup(context, attrs, defaultStyle), TextWatcher, View.OnKeyListener {

    private val density: Float = resources.displayMetrics.density
    private var textSize: Float = DEFAULT_TEXT_SIZE * density
    private var codeLength: Int = DEFAULT_CODE_LENGTH
    private var textColor: Int = Color.BLACK
    private var highlightColor: Int = Color.BLACK
    private var cursorDrawable: Int = 0
    private var itemBackground: Int = 0

    private var autoFocus: Boolean = true
    private var itemSpacing: Float = 0f
    /**
     * When not 1, onLayout derives each box width as viewWidth * itemWidthRatio / codeLength,
     * overriding itemSpacing.
     */
    private var itemWidthRatio: Float = 1f
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Called with the joined code and true only when every box holds a digit.
     */
    var listener: ((String, Boolean) -> Unit)? = null
    var finish: ((String)->Unit)?
    get() = finishCallback
    set(value) {
        finishCallback = value
    }

    /**
     * Whether the last box was empty just before the latest text change, so onKey can tell a
     * delete that removed its digit from a delete on an already empty last box.
     */
    private var lastInputEmpty: Boolean = false
    private var finishCallback: ((String) -> Unit)? = null

    /**
     * Scans from the last box backwards and clears only the first one holding a digit, doing
     * nothing when all are empty; clearing fires afterTextChanged, so focus then moves on its own.
     */
    private fun deleteLastCode() {
        for (i in codeLength - 1 downTo 0) {
            val et = getChildAt(i) as EditText
            if (et.text.length == 1) {
                et.setText("")
                return
            }
        }
    }

    /**
     * Joins box texts in index order, e.g. codeLength 4 with "1", "2", "", "" gives ("12", false);
     * each box holds at most one character, so the length equals codeLength only when all are
     * filled.
     */
    private fun notifyInputChanged() {
        val code: StringBuffer = StringBuffer()
        for (i in 0 until codeLength) {
            val et: EditText = getChildAt(i) as EditText
            code.append(et.text.toString())
        }
        if (listener != null) {
            listener!!.invoke(code.toString(), code.length == codeLength)
        }
        // Enables boxes in order up to the first empty one, which gets focus and the keyboard; if
        // all are filled, focus is left as it is.
        for (i in 0 until codeLength) {
            val et: EditText = getChildAt(i) as EditText
            (getChildAt(i) as EditText).isEnabled = true
            if (et.text.length == 0) {
                focusAndShowKeyboard(et)
                et.isCursorVisible = false
                return
            }
        }
    }

    /**
     * On an overlay tap, a filled last box gets focus so a delete then works from the end;
     * otherwise focus goes to the first empty box.
     */
    private fun checkLastInput() {
        val lastEt: EditText = getChildAt(codeLength - 1) as EditText
	    if (lastEt.text.isNotEmpty()) {
            lastEt.isEnabled = true
            focusAndShowKeyboard(lastEt)
            lastEt.isCursorVisible = false
        } else {
            notifyInputChanged()
        }
    }

    private fun focusAndShowKeyboard(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputManager: InputMethodManager =
            context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        inputManager.showSoftInput(editText, 0)
    }

    override fun afterTextChanged(s: Editable?) {
        synchronized(this) {
            notifyInputChanged()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Reads the last box before any box changes, so onKey later sees its state from before the
        // key's own edit.
        val lastEt: EditText = getChildAt(codeLength - 1) as EditText
        lastInputEmpty = lastEt.text.isEmpty()
    }

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (autoFocus) {
			// With autoFocus, 200 ms after attachment the first empty box gets focus and the
			// keyboard, and listener receives the current code.
			postDelayed({
				notifyInputChanged()
			}, 200)
		}
	}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Acts only on delete key-up and returns false so the box still handles the key; tag is
        // the box index. On a filled last box, key-down removes the digit, beforeTextChanged
        // stores false, key-up clears nothing and sets true; the next delete makes no text change,
        // finds true and clears the previous box.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event?.action == KeyEvent.ACTION_UP) {
                if (v?.tag != codeLength - 1) {
                    deleteLastCode()
                } else {
                    if (lastInputEmpty) {
                        deleteLastCode()
                    }
                    lastInputEmpty = true
                }
            }
        }
        return false
    }

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		// Here itemSpacing holds the box width, not the gap between boxes.
		if (itemWidthRatio != 1f) {
			itemSpacing = viewWidth * itemWidthRatio / codeLength
		}
		val itemWidth = if (itemSpacing == 0f) viewHeight else itemSpacing.toInt()
		// The gap splits leftover width over codeLength - 1 spaces with integer division, e.g.
		// width 1000, ratio 0.8, length 4: box 200, gap (1000 - 800) / 3 = 66, boxes start at 0,
		// 266, 532 and 798.
		val spacing = (viewWidth - (itemWidth * codeLength)) / (codeLength - 1)
		for (index in 0 until codeLength) {
			val et: EditText = getChildAt(index) as EditText
			val params = getChildAt(0).layoutParams
			params.width = itemWidth
			params.height = viewHeight
			getChildAt(index).layoutParams = params
			val startX: Int = index * (itemWidth + spacing)
			val endX: Int = startX + itemWidth
			et.layout(startX, 0, endX, viewHeight)
		}
		// The overlay, added last, covers the whole view above the boxes and takes the touches.
		getChildAt(codeLength)
			.layout(0, 0, viewWidth, viewHeight)
	}

    /**
     * Records the width and height of the view and measures its children
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    companion object {
        private const val DEFAULT_TEXT_SIZE: Float = 18f
        private const val DEFAULT_CODE_LENGTH: Int = 4

    }

    init {
        val tv = Paint()
        textSize = DEFAULT_TEXT_SIZE * density
        codeLength = DEFAULT_CODE_LENGTH
        textColor = Color.BLACK
        highlightColor = Color.BLACK
        autoFocus = true
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.opay_channel_bank_SmsVerifyCode)
        textSize = a.getDimension(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_size,
            DEFAULT_TEXT_SIZE * density)
        codeLength =
            a.getInteger(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_length, DEFAULT_CODE_LENGTH)
        itemBackground = a.getResourceId(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_back_ground, 0)
        textColor = a.getColor(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_text_color, Color.BLACK)
        highlightColor =
            a.getColor(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_text_highlight_color, Color.BLACK)
        cursorDrawable = a.getResourceId(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_cursor_color, 0)
        autoFocus = a.getBoolean(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_auto_focus, true)
        itemSpacing = a.getDimension(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_item_spacing, 0f)
        itemWidthRatio = a.getFloat(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_item_width_ratio, 1f)
        a.getColor(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_item_divider_color, Color.BLACK)
        a.getDimension(R.styleable.opay_channel_bank_SmsVerifyCode_opay_code_item_divider_width, 1f
        )
        a.recycle()
        setWillNotDraw(false)
        // Children 0 until codeLength are the boxes; the overlay added after the loop must stay at
        // index codeLength.
        for (i in 0 until codeLength) {
            val et: EditText = EditText(context)
            et.gravity = Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL)
            et.includeFontPadding = false
            if (textColor != Color.BLACK) {
                et.includeFontPadding = false
            }
            if (itemBackground != 0) {
                et.setBackground(ContextCompat.getDrawable(context, itemBackground))
            }
            et.setEms(1)
            et.isCursorVisible = false
            if (0 != cursorDrawable) {
                // Sets TextView's private cursor drawable field by reflection; any failure is
                // ignored and the default cursor stays.
                try {
                    val f: Field = TextView::class.java
                        .getDeclaredField("mCursorDrawableRes")
                    f.isAccessible = true
                    f[et] = cursorDrawable
                } catch (ex: Throwable) {
                }

            }
            et.inputType = InputType.TYPE_CLASS_NUMBER
            et.setTextColor(highlightColor)
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            et.paint.strokeWidth = 1.6f
            et.gravity = Gravity.CENTER
            et.setPadding(DisplayUtil.dpToPx(context, 12f), DisplayUtil.dpToPx(context, 2f), 0, 0)
            et.paint.style = Paint.Style.FILL_AND_STROKE
            et.addTextChangedListener(this)
            et.setOnKeyListener(this)
            et.tag = i
            // Limits each box to one character, which the completeness check in notifyInputChanged
            // depends on.
            et.filters = arrayOf(InputFilter.LengthFilter(1))
            addView(et)
        }
        val container = View(context)
        container.setOnClickListener {
            this.checkLastInput()
        }
        addView(container)
        // Starts true, so the first delete on an empty last box clears the box before it.
        lastInputEmpty = true
    }


}
