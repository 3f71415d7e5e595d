/*
 * Holds a process-wide on/off flag, false by default, that is visible across threads.
 */
package app.webview2

internal object FlagHolder {

    @Volatile private var enabled = false

    val isEnabled get() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
