package viewutil

import android.view.View

/** Shows or hides a view in place (the voucher list's title divider while it scrolls). */
object LoadingViewUtils {
    fun hideView(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }
}
