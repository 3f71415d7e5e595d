/*
 * A numeric keypad view for amount entry that inflates its own key layout, routes every key press
 * through inputKey and edits whichever EditText was passed to setEditText. Until setEditText is
 * called, key presses do nothing. Clicking or focusing that field slides the keypad up and hides
 * the system input method. The hide key or hideCustomKeyboard slides it back down. Input allows at
 * most one dot and maxDecimalDigits digits after it.
 */
package com.oplus.pay.ui.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil

class NumberKeyboard @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val TAG = "NumberKeyboard"
    //参数文本
    private val DELETE_KEY_VALUE = "X" // 用您想要用来表示退格键的值
    /**
     * Together with DELETE_KEY_VALUE, a sentinel that inputKey compares against. It works only
     * because it differs from every digit string and ".".
     */
    private val HIDE_KEY_VALUE = "HIDE"

    private lateinit var button1: Button
    private lateinit var button2: Button
    private lateinit var button3: Button
    private lateinit var button4: Button
    private lateinit var button5: Button
    private lateinit var button6: Button
    private lateinit var button7: Button
    private lateinit var button8: Button
    private lateinit var button9: Button
    private lateinit var button0: Button
    private lateinit var buttonDot: Button
    private lateinit var buttonX: ImageButton //注意这里是 ImageButton
    private lateinit var imageHide : ImageView

    private var editText: EditText? = null
    private val maxDecimalDigits = 2  // 定义最大小数位数为 2
    /**
     * Called on every delete press before the text changes, even when nothing is deleted.
     */
    private var deleteKeyListener: OnDeleteKeyListener? = null

    //数字键盘触发显示动画
    private fun showKeyboard() {
        PayLogUtil.logDebugWithTag(TAG,"showKeyBoard")
        // The keyboard slides up from its own height below to its place. The height comes from the
        // last measure pass, or from measuring here when the keyboard has never been measured.
        var height = measuredHeight
        if (height == 0) {
            // AT_MOST with the parent width lets the keys wrap within the parent. UNSPECIFIED is
            // the fallback when the parent has no width yet.
            val parentWidth = (parent as? View)?.width ?: 0
            val widthSpec = if (parentWidth > 0) {
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
            } else {
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
            measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            height = measuredHeight
        }
        val translateAnimation = TranslateAnimation(
            0f, 0f,
            height.toFloat(), 0f)
        // Same 300 ms duration as the hide animation, so opening and closing look symmetric.
        translateAnimation.duration =  300
        translateAnimation.interpolator = AccelerateDecelerateInterpolator()
        startAnimation(translateAnimation)
        visibility = View.VISIBLE
    }

    // 全局控制，决定是否显示自定义键盘还是系统输入键盘
    private fun toggleCustomKeyboard(show: Boolean) {
        PayLogUtil.logDebugWithTag(TAG,"toggleCustomKeyboard $show")
        if (show) {
            showKeyboard()
            // Runs after the keypad is shown so only the custom keypad stays on screen.
            hideSystemSoftKeyboard()
        } else {
            hideCustomKeyboard()
        }
    }

    private fun bindViews() {
        button1 = findViewById(R.id.button1)
        button2 = findViewById(R.id.button2)
        button3 = findViewById(R.id.button3)
        button4 = findViewById(R.id.button4)
        button5 = findViewById(R.id.button5)
        button6 = findViewById(R.id.button6)
        button7 = findViewById(R.id.button7)
        button8 = findViewById(R.id.button8)
        button9 = findViewById(R.id.button9)
        button0 = findViewById(R.id.button0)
        buttonDot = findViewById(R.id.buttondot)
        buttonX = findViewById(R.id.buttonX)
        imageHide = findViewById(R.id.imageHide)
    }

    private fun inputKey(key: String) {
        // With no EditText attached, every key is ignored, including the hide key.
        editText?.let { editText ->

            if(key == HIDE_KEY_VALUE){
                hideCustomKeyboard();
                return
            }

            if (key == DELETE_KEY_VALUE) {
                deleteKeyListener?.onDeleteKey()
                // A cursor at position 0, or -1 when there is no selection, deletes nothing. With
                // a range selected, only the character just before its start is removed.
                if (editText.selectionStart > 0) {
                    editText.text.delete(
                        editText.selectionStart - 1,
                        editText.selectionStart
                    )
                }
            } else if (key == ".") {
                val currentText = editText.text.toString()

                // The dot is always appended at the end, not at the cursor. On empty text this
                // gives "."; a second dot is dropped.
                if (!currentText.contains(".")) {
                    editText.text.append(key)
                }
            } else {
                val currentText = editText.text.toString()
                val decimalIndex = currentText.indexOf(".")
                // Counts digits after the dot. For "12.5": 4 - 2 - 1 = 1 < 2, so "12.55" is
                // allowed. Then 5 - 2 - 1 = 2, so a further digit is ignored. Digits are always
                // appended at the end.
                if (decimalIndex == -1 || currentText.length - decimalIndex - 1 < maxDecimalDigits) {
                    editText.text.append(key)
                }
            }
        }
    }

    private fun bindListeners() {

        button1.setOnClickListener { inputKey("1") }
        button2.setOnClickListener { inputKey("2") }
        button3.setOnClickListener { inputKey("3") }
        button4.setOnClickListener { inputKey("4") }
        button5.setOnClickListener { inputKey("5") }
        button6.setOnClickListener { inputKey("6") }
        button7.setOnClickListener { inputKey("7") }
        button8.setOnClickListener { inputKey("8") }
        button9.setOnClickListener { inputKey("9") }
        button0.setOnClickListener { inputKey("0") }
        buttonDot.setOnClickListener { inputKey(".") }
        buttonX.setOnClickListener { inputKey(DELETE_KEY_VALUE) }
        imageHide.setOnClickListener { inputKey(HIDE_KEY_VALUE) }
    }

    //隐藏键盘的方法，并在隐藏前处理动画
    fun hideCustomKeyboard() {
        // Only a visible keypad animates, so repeated hide calls do nothing.
        if (visibility == VISIBLE) {
            PayLogUtil.logDebugWithTag(TAG,"hideCustomKeyBoard")
            // Relies on the last measure pass, which has happened by now because the keypad was
            // visible.
            val height = measuredHeight
            val translateAnimation = TranslateAnimation(
                    0f, 0f, 0f, height.toFloat())
            translateAnimation.duration =  300
            translateAnimation.interpolator = AccelerateDecelerateInterpolator()
            startAnimation(translateAnimation)
            visibility = View.GONE
        }
    }

    // 自定义键盘弹出同时隐藏系统输入键盘
    fun hideSystemSoftKeyboard() {
        PayLogUtil.logDebugWithTag(TAG,"hideSystemSoftKeyboard")
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If the field is not attached to a window, it has no token and nothing is hidden.
        editText?.windowToken?.let { imm.hideSoftInputFromWindow(it, 0) }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setEditText(editText: EditText) {
        // Only one field is driven at a time. A later call redirects key input to the new field.
        this.editText = editText

        // 防止 editText 弹出系统输入法
        this.editText?.setShowSoftInputOnFocus(false)

        // 根据 editText 的焦点改变显示系统键盘还是自定义键盘
        this.editText?.setOnClickListener {
            val isInVisiable = visibility != View.VISIBLE
            PayLogUtil.logDebugWithTag(TAG,"mEditText setOnClickListener $isInVisiable")
            if (isInVisiable) {
                toggleCustomKeyboard(true)
            }
        }
        this.editText?.setOnFocusChangeListener { _, focus ->
            val isInVisiable = visibility != View.VISIBLE
            PayLogUtil.logDebugWithTag(TAG,"setOnFocusChangeListener focous $focus,isInVisiable $isInVisiable")
            // Losing focus never hides the keypad; only gaining it while hidden shows it.
            if(focus && isInVisiable){
                toggleCustomKeyboard(true)
            }

        }
    }

    init {
        // Attaches the layout into this LinearLayout. It must run before bindViews, whose
        // findViewById calls search these inflated children.
        LayoutInflater.from(context).inflate(R.layout.opay_lib_ui_number_keyboard, this, true)

        // Initialize and bind listeners to buttons here.
        bindViews()
        // Needs bindViews first, since the listeners are set on the lateinit buttons.
        bindListeners()

        // Initially, hide the keyboard
       visibility = View.GONE
    }

    interface OnDeleteKeyListener {
        fun onDeleteKey()
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setOnDeleteKeyListener(listener: OnDeleteKeyListener) {
        deleteKeyListener = listener
    }
}
