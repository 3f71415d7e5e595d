package hotfixcallback

/**
 * Told how each stage of loading a patch went (init, download and load).
 */
interface HotFixCallback {

    fun onInitStatus(status: Boolean)

    fun onDownloadStatus(status: Boolean)

    fun onLoadStatus(status: Boolean)
}
