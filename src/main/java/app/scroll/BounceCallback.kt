package app.scroll

/**
 * Called by a bounce layout when the user pulls past the bottom edge.
 */
interface BounceCallback {
    fun onLoadMore()
}
