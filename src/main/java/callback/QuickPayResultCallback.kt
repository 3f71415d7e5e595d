package callback

/**
 * Told when a quick-pay sign that a page started has succeeded (kept by id in SoftRefRegistry).
 */
fun interface QuickPayResultCallback {
    fun callback()
}
