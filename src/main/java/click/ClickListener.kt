package click

import android.os.SystemClock
import android.view.View

/** A click listener that passes on one click in each 500 ms to [onSingleClick]. */
abstract class ClickListener : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < 500L) return
        lastClick = now
        onSingleClick(v)
    }

    abstract fun onSingleClick(clickView: View)
}
