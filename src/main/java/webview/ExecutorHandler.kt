package webview

import android.webkit.ConsoleMessage
import com.oplus.pay.basic.PayLogUtil

/** Built-in console listener: writes each page console message to the log. */
class ExecutorHandler : ConsoleMessageListener {
    override fun onConsoleMessage(msg: ConsoleMessage) {
        PayLogUtil.log("ConsoleMessage", "${msg.messageLevel()} ${msg.sourceId()}:${msg.lineNumber()} ${msg.message()}")
    }
}
