package app.scroll

/**
 * Told by a bounce layout when the user has pulled past the end of its list, so that the next
 * page or a refresh can be loaded.
 */
interface BounceCallback {
    fun onLoadMore()
}
