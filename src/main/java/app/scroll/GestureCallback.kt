/*
 * Declares a fling callback that takes two points and returns a Boolean.
 */
package app.scroll

interface GestureCallback {
    fun onFling(x1: Float, y1: Float, x2: Float, y2: Float): Boolean
}
