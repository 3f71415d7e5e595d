package logging

import com.oplus.pay.basic.PayLogUtil

/**
 * Writes a web container line to the app log.
 */
object LogPrinter {
    @JvmStatic
    fun print(message: String) {
        PayLogUtil.logInfoWithTag("WebContainer", message)
    }
}
