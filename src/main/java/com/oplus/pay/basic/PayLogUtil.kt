/*
 * Sends each message along two separate paths: to android.util.Log when isLoggingEnabled allows
 * it, and to an optional LogSink once init has run with isEnabled true. The system-log gate needs
 * no init and checks, in order, whether the app is debuggable, whether the "OPlusPay" tag is
 * loggable at VERBOSE, whether either assert property is "true", and whether the BUILD_TYPES
 * meta-data is "debug"; the last is read only once AppContext is ready. The many short-named
 * functions below all forward to the same few level methods.
 */
package com.oplus.pay.basic

import android.content.Context
import android.util.Log
import app.appinfo.AppInfo
import com.oplus.pay.basic.util.os.getSystemProperty

object PayLogUtil {
    /**
     * Replaced by each init call; null sends messages to the system log only.
     */
    @Volatile
    private var logger: LogSink? = null
    /**
     * Null until init; sink calls test == true, so null acts as disabled.
     */
    private var enabled: Boolean? = null

    /** Get the system log switch */
    private val LOGGABLE by lazy { Log.isLoggable("OPlusPay", Log.VERBOSE) }

    /**
     * Cached on first use, so later property changes are not seen; the match ignores case, so
     * "TRUE" also counts.
     */
    private val isDevMode by lazy {
        val assert = getSystemProperty("persist.sys.assert.panic", "false")
        val assertEnable = getSystemProperty("persist.sys.assert.enable", "false")
        "true".equals(assert, true) || "true".equals(assertEnable, true)
    }

    /**
     * May be called again to swap or drop the sink; onInit is sent only when enabled and a sink is
     * given.
     */
    fun init(context: Context, isEnabled: Boolean, sink: LogSink?) {
        enabled = isEnabled
        logger = sink

        // Call onInit callback with isNonAtlas flag
        if (enabled == true && sink != null) {
            val isNonAtlas = isNotAtlasHost(context)
            sink.onInit(context, isNonAtlas)
        }
    }

    fun isEnabled(): Boolean? = enabled

    /**
     * Ignored before init or while disabled; the system-log gate is unaffected.
     */
    fun setVerbose(verbose: Boolean) {
        // Update the LogSink verbose flag
        if (enabled == true) {
            logger?.onVerboseChanged(verbose)
        }
    }

    @JvmStatic
    fun logDebug(s: String?) {
        // A null message is logged as an empty string; the two checks are independent, so a
        // message may reach the sink, the system log, both or neither.
        if (isLoggingEnabled()) {
            Log.d("OPlusPay", s ?: "")
        }

        if (enabled == true) {
            logger?.d("OPlusPay", s ?: "")
        }
    }

    @JvmStatic
    fun logDebugWithTag(tag: String, msg: String?) {
        if (isLoggingEnabled()) {
            // For tag "Pay" the system tag is "OPlusPay:Pay", while the sink gets "Pay" unchanged.
            Log.d("OPlusPay:$tag", msg ?: "")
        }

        if (enabled == true) {
            logger?.d(tag, msg ?: "")
        }
    }

    /**
     * Only the class name, e.g. "Error occurred with class java.io.IOException", goes out; the
     * stack trace prints only on the system-log path.
     */
    @JvmStatic
    fun logException(e: Exception) {
        if (isLoggingEnabled()) {
            Log.e("OPlusPay", "Error occurred with " + e.javaClass)
            e.printStackTrace()
        }

        if (enabled == true) {
            logger?.e("OPlusPay", "Error occurred with " + e.javaClass)
        }
    }

    @JvmStatic
    fun logError(msg: String?) {
        if (isLoggingEnabled()) {
            Log.e("OPlusPay", msg ?: "")
        }

        if (enabled == true) {
            logger?.e("OPlusPay", msg ?: "")
        }
    }

    @JvmStatic
    fun logExceptionWithTag(tag: String, e: Exception) {
        if (isLoggingEnabled()) {
            Log.e("OPlusPay:$tag", "Error occurred with " + e.javaClass)
            e.printStackTrace()
        }

        if (enabled == true) {
            logger?.e(tag, "Error occurred with " + e.javaClass)
        }
    }

    @JvmStatic
    fun logErrorWithTag(tag: String, msg: String?) {
        if (isLoggingEnabled()) {
            Log.e("OPlusPay:$tag", msg ?: "")
        }

        if (enabled == true) {
            logger?.e(tag, msg ?: "")
        }
    }

    @JvmStatic
    fun logInfo(msg: String?) {
        if (isLoggingEnabled()) {
            Log.i("OPlusPay", msg ?: "")
        }

        if (enabled == true) {
            logger?.i("OPlusPay", msg ?: "")
        }
    }

    @JvmStatic
    fun logInfoWithTag(tag: String, msg: String?) {
        if (isLoggingEnabled()) {
            Log.i("OPlusPay:$tag", msg ?: "")
        }

        if (enabled == true) {
            logger?.i(tag, msg ?: "")
        }
    }

    @JvmStatic
    fun logWarnWithTag(tag: String, msg: String?) {
        if (isLoggingEnabled()) {
            Log.w("OPlusPay:$tag", msg ?: "")
        }

        if (enabled == true) {
            logger?.w(tag, msg ?: "")
        }
    }

    // The short names that callers use for the same levels.
    @JvmStatic fun d(msg: String?) = logDebug(msg)
    @JvmStatic fun d(tag: String, msg: String?) = logDebugWithTag(tag, msg)
    @JvmStatic fun debug(msg: String?) = logDebug(msg)
    @JvmStatic fun debug(tag: String, msg: String?) = logDebugWithTag(tag, msg)
    @JvmStatic fun logD(tag: String, msg: String?) = logDebugWithTag(tag, msg)
    @JvmStatic fun log(msg: String?) = logDebug(msg)
    @JvmStatic fun log(tag: String, msg: String?) = logDebugWithTag(tag, msg)
    @JvmStatic fun i(msg: String?) = logInfo(msg)
    @JvmStatic fun i(tag: String, msg: String?) = logInfoWithTag(tag, msg)
    @JvmStatic fun info(msg: String?) = logInfo(msg)
    @JvmStatic fun info(tag: String, msg: String?) = logInfoWithTag(tag, msg)
    @JvmStatic fun logI(tag: String, msg: String?) = logInfoWithTag(tag, msg)
    @JvmStatic fun w(tag: String, msg: String?) = logWarnWithTag(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String?) = logWarnWithTag(tag, msg)
    @JvmStatic fun logW(tag: String, msg: String?) = logWarnWithTag(tag, msg)
    @JvmStatic fun logWarn(tag: String, msg: String?) = logWarnWithTag(tag, msg)
    @JvmStatic fun e(msg: String?) = logError(msg)
    @JvmStatic fun e(tag: String, msg: String?) = logErrorWithTag(tag, msg)
    /**
     * msg becomes the tag and t.toString() the message, so e("Pay failed", ex) logs under
     * "OPlusPay:Pay failed"; a null t gives an empty message.
     */
    @JvmStatic fun e(msg: String?, t: Throwable?) = logErrorWithTag(msg ?: "", t?.toString())
    @JvmStatic fun error(msg: String?) = logError(msg)
    @JvmStatic fun error(tag: String, msg: String?) = logErrorWithTag(tag, msg)
    @JvmStatic fun logE(tag: String, msg: String?) = logErrorWithTag(tag, msg)

    /**
     * Whether logs are allowed to be output
     */
    private fun isLoggingEnabled(): Boolean =
        AppContext.isDebuggable() || LOGGABLE || isDevMode || (AppContext.isGlobalContextReady() && isBuildTypeDebug)

    /**
     * This needs AppContext.init first, or getGlobalContext throws. Because of short-circuiting,
     * it is evaluated only when the three earlier checks are false and AppContext is ready.
     */
    private val isBuildTypeDebug by lazy {
        "debug" == AppInfo.getMetaDataValue(AppContext.getGlobalContext(), "BUILD_TYPES")
    }

    /**
     * True unless the HOST_PLATFORM meta-data equals "ATLAS"; the result is passed to the sink's
     * onInit.
     */
    private fun isNotAtlasHost(context: Context): Boolean {
        return AppInfo.getMetaDataValue(context, "HOST_PLATFORM") != "ATLAS"
    }
}
