package com.oplus.pay.trade.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.e0_2
import animation.HeightAnimator

class CollapseSubItemsAction(
    private val target: LinearLayout,
    private val onEnd: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Animate only when the view is shown and measured; otherwise hide it at once.
        if (target.visibility == View.VISIBLE && e0_2.X(target) && target.width > 0) {
            HeightAnimator.collapse(target, onEnd = onEnd)
        } else {
            // Without animation the view is still hidden and onEnd still runs, so callers get the
            // end callback either way.
            target.visibility = View.GONE
            onEnd?.invoke()
        }
    }
}
