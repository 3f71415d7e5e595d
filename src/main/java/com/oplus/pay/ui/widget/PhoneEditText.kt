/*
 * A form field that inflates a layout with an area-code label, a COUIEditText and an error label,
 * and fills them from XML attributes read once during construction. Two value animators share the
 * progress field and fade the error label in or out. animateErrorMsg switches between them and is
 * also called from the listener set on the edit text. Callers reach the inner views through the
 * getters and change the message through setErrorMsg.
 */
package com.oplus.pay.ui.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.coui.appcompat.edittext.COUIEditText
import com.oplus.pay.R

class PhoneEditText : LinearLayout {

    private var editText: COUIEditText? = null

    private var errorMsgView: TextView? = null

    private var areaCodeView: TextView? = null

    private var hint: String? = null

    private var errorMsg: String? = null

    private var areaCode: String? = null

    private var singleLine: Boolean = false

    private val interpolator: Interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    private lateinit var mShowAnimator: ValueAnimator

    private lateinit var mHideAnimator: ValueAnimator

    private var progress: Float = 0f

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        // Attributes must be read before initView, because initView copies hint, errorMsg and
        // areaCode into the freshly inflated views.
        readAttributes(context, attrs)
        initView(context)
    }

    @SuppressLint("CustomViewStyleable")
    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        // Values are read by raw index, so the styleable's declaration order decides which
        // attribute lands in hint, errorMsg and areaCode; an absent attribute leaves its field
        // null and the view keeps its layout default.
        context?.obtainStyledAttributes(attrs, R.styleable.opay_lib_ui_PhoneEditTextView)?.run {
            hint = getString(2)
            errorMsg = getString(3)
            areaCode = getString(0)
            recycle()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(context: Context) {
        val inflater = LinearLayout.inflate(context, R.layout.opay_lib_ui_view_phone_edit_text, this)

        editText = inflater.findViewById(R.id.et_line_4)
        errorMsgView = inflater.findViewById(R.id.tv_hint_err_msg)
        areaCodeView = inflater.findViewById(R.id.tv_area_code)

        hint?.let { editText?.hint = it }

        errorMsg?.let { errorMsgView?.text = it }

        // The label gets a trailing separator, e.g. an area code of +86 shows as "+86 |".
        areaCode?.let { areaCodeView?.text = "$it |" }

        if (singleLine) {
            editText?.setSingleLine()
        }

        // Asking the parent not to intercept keeps an enclosing scroll container from taking the
        // gesture, and returning false still lets the edit text handle the touch itself.
        editText?.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        // Only b reacts: its flag goes straight to animateErrorMsg, while a is left empty.
        editText?.q(object: COUIEditText.i_2{
            override fun b(z: Boolean) {
                animateErrorMsg(z)
            }

            override fun a(z: Boolean) {  }
        })

        mShowAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 217
            interpolator = this@PhoneEditText.interpolator
            addUpdateListener() {
                progress = it.animatedValue as Float
                // The label is GONE only while progress is exactly 0, so it takes no space until
                // the fade-in yields a non-zero value.
                errorMsgView?.visibility = if (progress == 0f) View.GONE else View.VISIBLE
                errorMsgView?.alpha = progress
            }
        }

        mHideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 283
            interpolator = this@PhoneEditText.interpolator
            addUpdateListener() {
                progress = it.animatedValue as Float
                // Ending at INVISIBLE rather than GONE keeps the label's space after it fades out,
                // unlike the show path.
                errorMsgView?.visibility = if (progress == 0f) View.INVISIBLE else View.VISIBLE
                errorMsgView?.alpha = progress
            }
        }
    }

    fun getAreaCodeText(): TextView? {
        return areaCodeView
    }

    fun getEditView(): COUIEditText? {
        return editText
    }

    fun animateErrorMsg(isErrorState: Boolean) {
        // Both animators write progress and alpha, so any running one is cancelled first; the next
        // one then replays its full range from its own start value, not from the current alpha.
        if (mShowAnimator.isStarted) {
            mShowAnimator.cancel()
        }

        if (mHideAnimator.isStarted) {
            mHideAnimator.cancel()
        }

        if (isErrorState) {
            mShowAnimator.start()
        } else {
            mHideAnimator.start()
        }
    }

    fun setErrorMsg(msg: String) {
        // Only the text changes here; whether the label shows stays with animateErrorMsg.
        errorMsg = msg
        errorMsgView?.text = msg
    }
}
