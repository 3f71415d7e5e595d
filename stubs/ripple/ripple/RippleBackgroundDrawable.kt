package ripple

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue

/**
 * Stand-in for the UI library's ripple background of text buttons: a platform RippleDrawable
 * masked to the view bounds, in the theme's highlight colour once init() has run.
 */
class RippleBackgroundDrawable(private val context: Context) :
    RippleDrawable(ColorStateList.valueOf(0x1F000000), null, ColorDrawable(Color.WHITE)) {

    fun init() {
        val value = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.colorControlHighlight, value, true)) {
            setColor(ColorStateList.valueOf(value.data))
        }
    }
}
