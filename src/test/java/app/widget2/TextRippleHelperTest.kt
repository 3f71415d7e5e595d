/*
 * Checks that applying the text ripple to a TextView sets a RippleDrawable background. Depending
 * on the flag, the view's padding is either replaced with the ripple dimensions or kept.
 */
package app.widget2

import android.graphics.drawable.RippleDrawable
import android.widget.TextView
import com.oplus.pay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(PayTestRunner::class)
class TextRippleHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun defaultRippleResetsPaddingAndSetsARippleBackground() {
        // Padding 1, 2, 3, 4 differs on every side, so any side left untouched or swapped shows in
        // the comparison.
        val view = TextView(context).apply { setPadding(1, 2, 3, 4) }
        TextRippleHelper.applyDefaultTextRipple(view)
        val h = context.resources.getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_horizontal)
        val v = context.resources.getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_vertical)
        // The horizontal dimension goes left and right, the vertical one top and bottom.
        assertEquals(listOf(h, v, h, v), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
        assertTrue(view.background is RippleDrawable)
    }

    @Test
    fun keepPaddingLeavesTheCallersPadding() {
        val view = TextView(context).apply { setPadding(1, 2, 3, 4) }
        // true asks applyTextRipple to keep the padding already set.
        TextRippleHelper.applyTextRipple(view, true)
        assertEquals(listOf(1, 2, 3, 4), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }
}
