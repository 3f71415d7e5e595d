/*
 * A LinearLayout that, when built, inflates the pay-amount layout into itself and looks up its two
 * amount text views. It has no other methods, so what it shows comes from that layout.
 */
package com.oplus.pay.trade.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.DisplayUtil

public class PayAmountTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        DisplayUtil.dpToPx(context, 307.0f)
        DisplayUtil.dpToPx(context, 307.0f)
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // the returned view is this view itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.opay_ft_trade_center_layout_pay_amount, this, true)
        val tvNewAmount = view.findViewById<TextView>(R.id.tv_new_amount)
        val tvOldAmount = view.findViewById<TextView>(R.id.tv_old_amount)
    }
}
