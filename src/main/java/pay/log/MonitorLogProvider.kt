/*
 * Implements the monitor logging interface as a router provider. Plain log calls go to LogFacade,
 * and structured event maps become both a local log line and an uploaded tracking event. Each
 * event method first validates the map, so a missing key throws before anything is reported or
 * logged. Each event kind then gets a fixed level: logEvent uses INFO, logTraceEvent WARN,
 * logBizEvent DEBUG and logPayEvent ERROR. Listener, debug-mode and file-statistics calls are
 * delegated to LogFacade and LogFileStats.
 */
package pay.log

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.monitor.api.IHLogProvider
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.ChannelReportPlatform
import com.oplus.pay.monitor.api.model.LogLevel
import com.oplus.pay.monitor.api.model.MonitorDataType
import com.oplus.pay.monitor.usecase.MonitorConfigUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace
import pay.callback.PayStatusListener
import java.lang.ref.SoftReference

@Route(path = "/Pay_monitor/log/provider")
class MonitorLogProvider : IHLogProvider {

    override fun init(context: Context?) {
    }

    override fun initLogger(context: Context, sdkDebug: Boolean) {
        // The file log level comes from MonitorConfigUseCase rather than from the caller.
        LogFacade.init(context, sdkDebug, MonitorConfigUseCase.logLevel)
    }

    override fun i(tag: String, message: String?) {
        // A null message is logged as an empty string, because LogFacade accepts only non-null
        // text.
        LogFacade.info(tag, message ?: "")
    }

    override fun d(tag: String, message: String?) {
        LogFacade.debug(tag, message ?: "")
    }

    override fun w(tag: String, message: String?) {
        LogFacade.warn(tag, message ?: "")
    }

    override fun e(tag: String, message: String?) {
        LogFacade.error(tag, message ?: "")
    }

    override fun logEvent(tag: String, logMapinfo: Map<String, String>) {
        validateBizKeys(logMapinfo)
        reportLog(logMapinfo, LogLevel.INFO)
        LogFacade.info(tag, logMapinfo.toString())
    }

    override fun logTraceEvent(tag: String, logMapinfo: Map<String, String>) {
        validateBizKeys(logMapinfo)
        reportLog(logMapinfo, LogLevel.WARN)
        LogFacade.warn(tag, logMapinfo.toString())
    }

    override fun logBizEvent(tag: String, logMapinfo: Map<String, String>) {
        validateBizKeys(logMapinfo)
        reportLog(logMapinfo, LogLevel.DEBUG)
        LogFacade.debug(tag, logMapinfo.toString())
    }

    override fun logPayEvent(tag: String, logMapinfo: Map<String, String>) {
        validateBizKeys(logMapinfo)
        reportLog(logMapinfo, LogLevel.ERROR)
        LogFacade.error(tag, logMapinfo.toString())
    }

    /**
     * 核心必须参数
     */
    private fun validateBizKeys(infoMap: Map<String, String>) {
        // 业务节点
        requireNonEmpty(infoMap[BizKeyType.KEY_BIZ_NODE.value], BizKeyType.KEY_BIZ_NODE.value)
        requireNonEmpty(infoMap[BizKeyType.KEY_BIZ_RESULT.value], BizKeyType.KEY_BIZ_RESULT.value)
        requireNonEmpty(infoMap[BizKeyType.KEY_PAY_BIZ_SCENE.value], BizKeyType.KEY_PAY_BIZ_SCENE.value)
        requireNonEmpty(infoMap[BizKeyType.KEY_TOKEN.value], BizKeyType.KEY_TOKEN.value)
    }

    /**
     * Throws both for an absent key and for an empty value. Callers of the four event methods must
     * supply node, result, scene and token, otherwise the first missing key in that order is named
     * in the exception.
     */
    private fun requireNonEmpty(value: String?, key: String) {
        if (value.isNullOrEmpty()) {
            throw RuntimeException("$key must not be empty or null")
        }
    }

    /**
     * 上报HLog
     */
    private fun reportLog(
        infoMap: Map<String, String>,
        level: LogLevel
    ): Map<String, String> {
        // A map whose report key equals the NONE platform value skips the upload, but the event
        // method still logs it locally.
        if (infoMap[BizKeyType.KEY_REPORT.value] == ChannelReportPlatform.NONE.value) {
            return infoMap
        }
        // Works on a copy, so the added fields never reach the caller's map, which is returned
        // unchanged.
        val reInfoMap = HashMap(infoMap)
        val scene = reInfoMap[BizKeyType.KEY_PAY_BIZ_SCENE.value]
        // The event id joins node and scene. For example, node pay_start with scene card gives
        // eventId_pay_log_pay_start_card. An empty scene drops the suffix, and an absent node is
        // written as null.
        val node = reInfoMap[BizKeyType.KEY_BIZ_NODE.value]
        // 日志级别
        reInfoMap["level"] = level.value
        // 埋点唯一KEY
        reInfoMap["event_id"] = if (scene.isNullOrEmpty()) {
            "eventId_pay_log_$node"
        } else {
            "eventId_pay_log_${node}_${scene}"
        }
        // 埋点分类
        reInfoMap["categoryId"] = "2015101"
        // 标识是否是log
        reInfoMap["log_tag"] = "2015101"
        // 数据类型
        reInfoMap["dataType"] = MonitorDataType.LOG.value
        // 当前线程名称
        reInfoMap["threadName"] = Thread.currentThread().name

        // Caller class and method are added only for ERROR events, which come from logPayEvent.
        val callerInfo: Pair<String, String>? = captureCallerInfo(level)
        callerInfo?.first?.let { reInfoMap["clsName"] = it }
        callerInfo?.second?.let { reInfoMap["methodName"] = it }

        // 上报
        AutoTrace.get().upload(HashMap(reInfoMap))
        // Returns the original map, not the enriched copy, and the event methods ignore the
        // result.
        return infoMap
    }

    /**
     * 检查ERROR级调用者堆栈信息
     */
    private fun captureCallerInfo(level: LogLevel): Pair<String, String>? {
        // Levels are compared by their value rather than by enum identity.
        if (level.value != LogLevel.ERROR.value) {
            return null
        }
        return try {
            // Takes frame 7 of the current thread's stack. A shorter stack or any other failure is
            // caught, and the event is then sent without caller fields.
            val target = Thread.currentThread()
                .stackTrace[7]
            val className = target.className
            val methodName = target.methodName
            val lineNumber = target.lineNumber
            Pair(className.substringAfterLast("."), "$methodName #$lineNumber")
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Each call starts an upload for the given reason, and the wrapped listener receives its
     * outcome.
     */
    override fun addLogListener(reportReason: String, listener: SoftReference<PayStatusListener>) {
        LogFacade.setReportListener(reportReason, listener)
    }

    override fun removeLogListener(reportReason: String, listener: SoftReference<PayStatusListener>) {
        LogFacade.setReportListener(reportReason, listener)
    }

    override fun setDebugMode(open: Boolean) {
        LogFacade.setEnabled(open)
    }

    /**
     * Returns the JSON of per-file sizes from LogFileStats, not a file path.
     */
    override fun getLogFilePath(context: Context): String {
        return LogFileStats.collectLogSizes(context)
    }
}
