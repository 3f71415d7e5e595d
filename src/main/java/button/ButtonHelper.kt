package button

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Gives a button its press feedback: while a finger is down the view shrinks a little, and it
 * comes back when the finger lifts or the touch is cancelled. The touch is not consumed, so the
 * button's click listener (set by the caller, before or after) still runs. Callers name a style
 * number (0, 5, 6) with it; the feedback is the same for each.
 */
@SuppressLint("ClickableViewAccessibility")
class ButtonHelper(view: View, @Suppress("UNUSED_PARAMETER") type: Int) {

    init {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> if (v.isEnabled) scale(v, PRESSED_SCALE)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scale(v, 1f)
            }
            false
        }
    }

    private fun scale(v: View, value: Float) {
        v.scaleX = value
        v.scaleY = value
    }

    private companion object {
        const val PRESSED_SCALE = 0.95f
    }
}
