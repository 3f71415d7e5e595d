/*
 * Wraps one shared LogPrinter in a singleton so callers can log, toggle debug mode and request log
 * uploads without holding the printer themselves. The init call creates the printer on first use
 * and rebuilds its LogConfig2 configuration on every call. Until init runs, logger is null, so
 * every logging, debug-mode and upload call is skipped through the safe calls. Upload outcomes
 * come back through ReportCallbackAdapter, which forwards them to a listener held by a soft
 * reference.
 */
package pay.log

import android.content.Context
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import hlog.LogConfig2
import hlog.LogPrinter
import hlog.upload.ReportClient
import hlog.upload.ReportWrapper
import pay.callback.PayStatusListener
import java.lang.ref.SoftReference

object LogFacade {
    private var logger: LogPrinter? = null
    private fun initLogger(context: Context, level: Int) {
        // Repeated init calls keep the same printer; only its configuration is rebuilt and applied
        // again.
        if (logger == null) {
            logger = LogPrinter()
        }
        // Console output is fixed at level 3 and the file level comes from the caller. Files
        // expire after 6 days, and the session id supplier always yields an empty string.
        val logConfig2 = LogConfig2.LogConfigBuilder(context, "secretPay", "YOUR_APP_ID", "YOUR_APP_SECRET", LogConfig2.SessionIdProvider {
            return@SessionIdProvider ""
        }, DeviceIdProvider())
            .setConsoleLogLevel(3)
            .setFileLogLevel(level)
            .setProcessName(context.packageName)
            .setFileExpireDays(6)
            .build()
        logger?.init(logConfig2)
    }

    fun debug(tag: String, message: String) {
        logger?.debug(tag, message)
    }

    fun info(tag: String, message: String) {
        logger?.info(tag, message)
    }

    fun warn(tag: String, message: String) {
        logger?.warn(tag, message)
    }

    fun error(tag: String, message: String) {
        logger?.error(tag, message)
    }

    fun setEnabled(enable: Boolean) {
        logger?.setDebugMode(enable)
    }

    fun init(context: Context, isEnabled: Boolean, level: Int) {
        initLogger(context, level)
    }

    class DeviceIdProvider : LogConfig2.DeviceInfoProvider {
        override fun getDuid(): String {
            return ""
        }

        override fun getGuid(): String {
            return DeviceInfoHelper.getGuid()
        }

        override fun getOuid(): String {
            return DeviceInfoHelper.getOuid()
        }
    }

    /**
     * The soft reference lets the listener be garbage-collected, and once it is, both callbacks do
     * nothing. Success passes the wrapper's code, message and report id, while failure passes only
     * the error text.
     */
    class ReportCallbackAdapter(private val listener: SoftReference<PayStatusListener>) : ReportClient.ReportCallback {
        override fun onReportSuccess(wrapper: ReportWrapper) {
            listener.get()?.onStatusChanged(wrapper.code, wrapper.message, wrapper.reportId)
        }

        override fun onReportFailure(errorMsg: String, reportBody: ReportClient.ReportBody) {
            listener.get()?.onMessage(errorMsg)
        }
    }

    fun setReportListener(reportReason: String, listener: SoftReference<PayStatusListener>) {
        logger?.upload(reportReason, ReportCallbackAdapter(listener))
    }
}
