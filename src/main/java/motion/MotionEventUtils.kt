package motion

import android.view.MotionEvent

object MotionEventUtils {

    /**
     * The pointer index to read a move event at: the one found for the tracked pointer id, or the
     * first pointer (0) when that pointer is no longer in the event (findPointerIndex gave -1).
     */
    fun resolvePointerIndex(ev: MotionEvent, pointerIndex: Int): Int =
        if (pointerIndex in 0 until ev.pointerCount) pointerIndex else 0
}
