package app.scroll

import android.view.View

/**
 * Tells a bounce layout whether its target view is at its top or bottom edge.
 */
interface ScrollChecker {
    fun isScrolledToTop(v: View): Boolean

    fun isScrolledToBottom(v: View): Boolean
}
