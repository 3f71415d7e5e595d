/*
 * Animates a TextView counting from one amount to another, shown as a two-decimal figure.
 * applyAnim builds a ValueAnimator over BigDecimal values, and each frame calls updateText.
 * updateText asks the evaluator for the value at the current fraction, scales it down by 100 and
 * writes it to the view. A lifecycle observer cancels a running animation when the activity is
 * destroyed.
 */
package com.oplus.pay.trade.utils

import android.animation.ValueAnimator
import android.app.Activity
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * start and end are in hundredths of the shown unit; the default start of 0 counts up from 0.00,
 * so end 1999 finishes at 19.99 after 500 ms by default.
 */
internal fun TextView.applyAnim(
    activity: Activity?,
    start: BigDecimal = "0".toBigDecimal(),
    end: BigDecimal,
    duration: Long = 500L
) {

    val bigDecimalEvaluator = BigDecimalEvaluator()
    val format = DecimalFormat("0.00")
    val animator: ValueAnimator = ValueAnimator.ofObject(bigDecimalEvaluator, start, end)
    animator.apply {
        addUpdateListener {
            updateText(
                this,
                bigDecimalEvaluator,
                start,
                end,
                this@applyAnim,
                format,
                it
            )
        }
        interpolator = AccelerateDecelerateInterpolator()
        this.duration = duration
    }

    // The animator is started only inside this branch, after the observer is added, so a null or
    // non-ComponentActivity activity gets no animation and the text is left as it is.
    if (activity is ComponentActivity) {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                if (animator.isRunning) {
                    animator.cancel()
                }
            }

        })
        animator.start()
    }


}

private fun updateText(
    animator: ValueAnimator,
    bigDecimalEvaluator: BigDecimalEvaluator,
    start: BigDecimal,
    end: BigDecimal,
    textView: TextView,
    format: DecimalFormat,
    valueAnimator: ValueAnimator
) {
    // Divides with scale 2, rounding half up, so 1999 gives 19.99. The value then
    // goes to the "0.00" format as a BigDecimal.
    val currAmount = bigDecimalEvaluator.evaluate(
        animator.animatedFraction,
        start,
        end
    )
    //保留两位小数
    textView.text =
        format.format(
            currAmount.divide(
                "100.0".toBigDecimal(),
                2,
                BigDecimal.ROUND_HALF_UP
            )
        )
}
