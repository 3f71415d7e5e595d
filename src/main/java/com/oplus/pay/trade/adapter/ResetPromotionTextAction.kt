/*
 * Empties and hides the TextView, then sets alpha back to 1 and translationY back to 0.
 */
package com.oplus.pay.trade.adapter

import android.view.View
import android.widget.TextView

class ResetPromotionTextAction(private val tv: TextView) : () -> Unit {
    override fun invoke() {
        performAction()
    }

    private fun performAction() {
        tv.text = ""
        tv.visibility = View.GONE
        tv.alpha = 1f
        tv.translationY = 0f
    }
}
