package webview

import android.webkit.ConsoleMessage

/**
 * Receives WebView console messages as they are logged.
 */
interface ConsoleMessageListener {
    fun onConsoleMessage(msg: ConsoleMessage)
}
