/*
 * Adds extension functions to PayLogUtil that forward its event, report and setup calls to
 * LogRouter, each after giving a loaded patch the chance to take over. The four map-based
 * functions and the two report functions are thin pass-throughs that return LogRouter's
 * UnitValue-or-null. bindLogListener instead registers a LogSink with PayLogUtil.init, so that the
 * sink's level and lifecycle callbacks reach LogRouter too. The extension functions share the
 * top-level patch hook, while the sink carries a hook of its own.
 */
package app.log

import android.content.Context
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.LogSink
import com.oplus.pay.basic.PayLogUtil
import pay.callback.PayStatusListener
import unsigned.UnitValue
import java.lang.ref.SoftReference

// Set by the hotfix runtime when a patch for these functions is loaded
@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null
/**
 * Passes the PayLogUtil receiver as the first argument and null as the target, with the static
 * flag set, because a top-level extension has no instance of its own. The method returns either
 * the patch result or LogRouter.logWithMap's result.
 */
fun PayLogUtil.logEvent(tag: String, map: Map<String, String>): UnitValue? {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@logEvent, tag, map),
        null as Any?,
        changeQuickRedirect,
        true,
        6104,
        arrayOf<Class<*>>(PayLogUtil::class.java, String::class.java, MutableMap::class.java),
        UnitValue::class.java
    )
    return if (patch.isSupported) patch.result as UnitValue? else LogRouter.logWithMap(
        tag,
        map
    )
}

/**
 * Routes to LogRouter.logErrorWithMap, which ends in the provider's logPayEvent.
 */
fun PayLogUtil.logMetric(tag: String, map: Map<String, String>): UnitValue? {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@logMetric, tag, map),
        null as Any?,
        changeQuickRedirect,
        true,
        6102,
        arrayOf<Class<*>>(PayLogUtil::class.java, String::class.java, MutableMap::class.java),
        UnitValue::class.java
    )
    return if (patch.isSupported) patch.result as UnitValue? else LogRouter.logErrorWithMap(tag, map)
}

/**
 * Routes to LogRouter.logWithParams and from there to the provider's logEvent.
 */
fun PayLogUtil.logOperation(tag: String, map: Map<String, String>): UnitValue? {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@logOperation, tag, map),
        null as Any?,
        changeQuickRedirect,
        true,
        6105,
        arrayOf<Class<*>>(PayLogUtil::class.java, String::class.java, MutableMap::class.java),
        UnitValue::class.java
    )
    return if (patch.isSupported) patch.result as UnitValue? else LogRouter.logWithParams(
        tag,
        map
    )
}

/**
 * Routes to LogRouter.logMetrics, which calls the provider's logTraceEvent.
 */
fun PayLogUtil.logTrace(tag: String, map: Map<String, String>): UnitValue? {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@logTrace, tag, map),
        null as Any?,
        changeQuickRedirect,
        true,
        6103,
        arrayOf<Class<*>>(PayLogUtil::class.java, String::class.java, MutableMap::class.java),
        UnitValue::class.java
    )
    return if (patch.isSupported) patch.result as UnitValue? else LogRouter.logMetrics(tag, map)
}

/**
 * Installs a LogSink through PayLogUtil.init that turns each sink callback into the matching
 * LogRouter call. enabled is passed to init as it is given.
 */
fun PayLogUtil.bindLogListener(context: Context, enabled: Boolean) {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@bindLogListener, context, (if (enabled) 1 else 0).toByte()),
        null as Any?,
        changeQuickRedirect,
        true,
        6109,
        arrayOf<Class<*>>(
            PayLogUtil::class.java,
            Context::class.java,
            java.lang.Boolean.TYPE as Class<*>
        ),
        Void.TYPE
    )
    if (patch.isSupported) {
        return
    }
    // Inside this anonymous sink, its own changeQuickRedirect shadows the top-level one, so the
    // methods below check the hook on the sink instance rather than the file-level field.
    PayLogUtil.init(context, enabled, object : LogSink {
        // Set by the hotfix runtime when a patch for this listener is loaded
        var changeQuickRedirect: ChangeQuickRedirect? = null

        // The d, e, i and w callbacks map one-to-one to logDebug, logError, logInfo and
        // logWarning, each of which turns a null message into an empty string.
        override fun d(tag: String, message: String?) {
            // Unlike the top-level functions, the sink passes itself as the target with the static
            // flag off, because these are instance methods.
            val patch = PatchProxy.proxy(
                arrayOf<Any?>(tag, message),
                this as Any?,
                changeQuickRedirect,
                false,
                6114,
                arrayOf<Class<*>>(String::class.java, String::class.java),
                Void.TYPE
            )
            if (patch.isSupported) {
                return
            }
            LogRouter.logDebug(tag, message)
        }

        override fun e(tag: String, message: String?) {
            val patch = PatchProxy.proxy(
                arrayOf<Any?>(tag, message),
                this as Any?,
                changeQuickRedirect,
                false,
                6113,
                arrayOf<Class<*>>(String::class.java, String::class.java),
                Void.TYPE
            )
            if (patch.isSupported) {
                return
            }
            LogRouter.logError(tag, message)
        }

        override fun i(tag: String, message: String?) {
            val patch = PatchProxy.proxy(
                arrayOf<Any?>(tag, message),
                this as Any?,
                changeQuickRedirect,
                false,
                6111,
                arrayOf<Class<*>>(String::class.java, String::class.java),
                Void.TYPE
            )
            if (patch.isSupported) {
                return
            }
            LogRouter.logInfo(tag, message)
        }

        override fun w(tag: String, message: String?) {
            val patch = PatchProxy.proxy(
                arrayOf<Any?>(tag, message),
                this as Any?,
                changeQuickRedirect,
                false,
                6112,
                arrayOf<Class<*>>(String::class.java, String::class.java),
                Void.TYPE
            )
            if (patch.isSupported) {
                return
            }
            LogRouter.logWarning(tag, message)
        }

        // Lifecycle callback that starts the log provider through LogRouter.initLogger with the
        // context and flag it receives.
        override fun onInit(context: Context, enabled: Boolean) {
            val patch = PatchProxy.proxy(
                arrayOf<Any>(context, (if (enabled) 1 else 0).toByte()),
                this as Any?,
                changeQuickRedirect,
                false,
                6116,
                arrayOf<Class<*>>(Context::class.java, java.lang.Boolean.TYPE as Class<*>),
                Void.TYPE
            )
            if (patch.isSupported) {
                return
            }
            LogRouter.initLogger(context, enabled)
        }

        // Relays a verbose change to LogRouter.setDebugEnabled, which forwards it to the
        // provider's setDebugMode.
        override fun onVerboseChanged(enabled: Boolean) {
            val patch = PatchProxy.proxy(
                arrayOf<Any>((if (enabled) 1 else 0).toByte()),
                this as Any?,
                changeQuickRedirect,
                false,
                6115,
                arrayOf<Class<*>>(java.lang.Boolean.TYPE as Class<*>),
                Void.TYPE
            )
            if (patch.isSupported) {
                return
            }
            LogRouter.setDebugEnabled(enabled)
        }
    })
}

/**
 * Registers the listener through LogRouter.addReportListener under reason. Returns UnitValue when
 * a log provider took it and null otherwise.
 */
fun PayLogUtil.reportFailure(
    reason: String,
    listener: SoftReference<PayStatusListener>
): UnitValue? {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@reportFailure, reason, listener),
        null as Any?,
        changeQuickRedirect,
        true,
        6107,
        arrayOf<Class<*>>(
            PayLogUtil::class.java,
            String::class.java,
            SoftReference::class.java as Class<*>
        ),
        UnitValue::class.java
    )
    return if (patch.isSupported) patch.result as UnitValue? else LogRouter.addReportListener(
        reason,
        listener
    )
}

/**
 * Hands reason and listener to LogRouter.removeReportListener, the counterpart of the registration
 * that reportFailure performs.
 */
fun PayLogUtil.reportSuccess(
    reason: String,
    listener: SoftReference<PayStatusListener>
): UnitValue? {
    val patch = PatchProxy.proxy(
        arrayOf<Any>(this@reportSuccess, reason, listener),
        null as Any?,
        changeQuickRedirect,
        true,
        6108,
        arrayOf<Class<*>>(
            PayLogUtil::class.java,
            String::class.java,
            SoftReference::class.java as Class<*>
        ),
        UnitValue::class.java
    )
    return if (patch.isSupported) patch.result as UnitValue? else LogRouter.removeReportListener(
        reason,
        listener
    )
}
