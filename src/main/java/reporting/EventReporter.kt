package reporting

import com.oplus.pay.basic.PayLogUtil

/**
 * Reports the web container's events to the log.
 */
object EventReporter {
    @JvmStatic
    fun report(event: Map<String, String>) {
        PayLogUtil.logInfoWithTag("WebContainer", "event $event")
    }
}
