package com.oplus.pay.outcomes.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The result icon of the result page; tells its callback once the icon for a result is shown. */
class PayResultArea @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    interface PayResultAnimationCallback {
        fun onAnimationEnd()
    }

    private var callback: PayResultAnimationCallback? = null
    var resultType: String? = null
        private set

    fun setPayResultAnimationCallback(callback: PayResultAnimationCallback?) {
        this.callback = callback
    }

    fun setResultIcon(resId: Int, type: String) {
        resultType = type
        setImageResource(resId)
        post { callback?.onAnimationEnd() }
    }
}
