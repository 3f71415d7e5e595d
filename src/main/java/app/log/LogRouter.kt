/*
 * Routes payment logging, tracing and upload calls to three service implementations looked up
 * through ARouter by path, so callers never hold a provider themselves. Every public method first
 * asks PatchProxy whether a patch takes over. If it does, the method returns the patch result.
 * Otherwise it resolves the provider it needs afresh and forwards its arguments, usually turning
 * null strings into empty ones. Log calls go to the IHLogProvider, trace calls to the
 * ITraceProvider, and the two upload calls to the IPayUploadProvider. The object keeps no state
 * but the patch hook, and no call order is required, because each provider is looked up again on
 * every call.
 */
package app.log

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.monitor.api.IHLogProvider
import com.oplus.pay.monitor.api.IPayUploadProvider
import com.oplus.pay.monitor.api.ITraceProvider
import pay.callback.PayStatusListener
import unsigned.UnitValue
import java.lang.ref.SoftReference

object LogRouter {
    // Set by the hotfix runtime when a patch for this class is loaded
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    /**
     * Looks up the log provider on every call, with no caching. Navigation that throws, or that
     * returns an object of another type, yields null, and that null turns every log method below
     * into a silent no-op.
     */
    private fun getLogProvider(): IHLogProvider? {
        // Gives a loaded patch the first chance to run. The empty argument and type arrays match
        // this method's lack of parameters, and the constant passed here differs from the one
        // passed by every other method in this object.
        val patch = PatchProxy.proxy(
            arrayOfNulls<Any>(0),
            this as Any,
            changeQuickRedirect,
            false,
            6143,
            arrayOf(),
            IHLogProvider::class.java
        )
        // When the patch handles the call, its result is returned unchanged and the ARouter lookup
        // below never runs.
        if (patch.isSupported) {
            return patch.result as IHLogProvider?
        }
        // Any exception from ARouter is swallowed here, so a missing or failing route never
        // reaches the caller.
        val instance: Any? = try {
            ARouter.getInstance().build("/Pay_monitor/log/provider").navigation()
        } catch (e: Exception) {
            null
        }
        // The is-check also turns a route that resolves to an unrelated service into null rather
        // than a ClassCastException.
        if (instance is IHLogProvider) {
            return instance
        }
        return null
    }

    /**
     * Resolved through the getter on every access, in the same way as getLogProvider but by the
     * upload route. Only uploadData and uploadLog read it.
     */
    private val uploadProvider: IPayUploadProvider?
        private get() {
            val patch = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this as Any,
                changeQuickRedirect,
                false,
                6144,
                arrayOf(),
                IPayUploadProvider::class.java
            )
            if (patch.isSupported) {
                return patch.result as IPayUploadProvider?
            }
            val instance: Any? = try {
                ARouter.getInstance().build("/Pay_monitor/upload/provider").navigation()
            } catch (e: Exception) {
                null
            }
            if (instance is IPayUploadProvider) {
                return instance
            }
            return null
        }

    /**
     * Trace counterpart of getLogProvider: a fresh lookup per call, with null on an exception or a
     * wrong type. Every trace method below depends on it.
     */
    private fun getTraceProvider(): ITraceProvider? {
        val patch = PatchProxy.proxy(
            arrayOfNulls<Any>(0),
            this as Any,
            changeQuickRedirect,
            false,
            6145,
            arrayOf(),
            ITraceProvider::class.java
        )
        if (patch.isSupported) {
            return patch.result as ITraceProvider?
        }
        val instance: Any? = try {
            ARouter.getInstance().build("/Pay_monitor/trace/provider").navigation()
        } catch (e: Exception) {
            null
        }
        if (instance is ITraceProvider) {
            return instance
        }
        return null
    }

    /**
     * Forwards the listener, still wrapped in its SoftReference, to the log provider under reason.
     * Returns UnitValue when a provider received it and null when none was found, so the result
     * tells the caller whether the call was delivered.
     */
    fun addReportListener(reason: String, listener: SoftReference<PayStatusListener>): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(reason, listener),
            this as Any,
            changeQuickRedirect,
            false,
            6129,
            arrayOf(String::class.java, SoftReference::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        // let runs only for a non-null provider, and the block's last expression, UnitValue,
        // becomes the result. A null provider short-circuits the whole expression to null.
        return getLogProvider()?.let {
            it.addLogListener(reason, listener)
            UnitValue
        }
    }

    /**
     * Tags the trace identified by traceId with signOrder. A null traceId becomes an empty string,
     * so (null, "S1") reaches addTraceTag as ("", "S1").
     */
    fun bindSignOrder(traceId: String?, signOrder: String): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(traceId, signOrder),
            this as Any,
            changeQuickRedirect,
            false,
            6137,
            arrayOf(String::class.java, String::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getTraceProvider()?.let {
            it.addTraceTag(traceId.orEmpty(), signOrder)
            UnitValue
        }
    }

    /**
     * Unlike most methods here it returns nothing, so callers cannot tell whether a trace provider
     * was present.
     */
    fun bindTraceId(traceId: String, tradeTraceContext: String) {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(traceId, tradeTraceContext),
            this as Any,
            changeQuickRedirect,
            false,
            6142,
            arrayOf(String::class.java, String::class.java),
            Void.TYPE
        )
        // A Void-typed patch has no result to hand back, so the method just stops.
        if (patch.isSupported) {
            return
        }
        getTraceProvider()?.putTraceValue(traceId, tradeTraceContext)
    }

    /**
     * Returns the log provider's getLogFilePath for context. When no provider is found it falls
     * back to an empty string instead of null, which keeps the non-null return type.
     */
    fun getDeviceId(context: Context): String {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(context),
            this as Any,
            changeQuickRedirect,
            false,
            6131,
            arrayOf(Context::class.java),
            String::class.java
        )
        if (patch.isSupported) {
            return patch.result as String
        }
        return getLogProvider()?.getLogFilePath(context) ?: ""
    }

    /**
     * Asks the trace provider for the value stored under tagName. The result is null both when no
     * provider exists and when the provider itself returns null.
     */
    fun getProcessTraceId(tagName: String): String? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(tagName),
            this as Any,
            changeQuickRedirect,
            false,
            6136,
            arrayOf(String::class.java),
            String::class.java
        )
        if (patch.isSupported) {
            return patch.result as String?
        }
        return getTraceProvider()?.getTraceId(tagName)
    }

    /**
     * Reads a trace value by key, looking up a null key as an empty string.
     */
    fun getTraceByKey(key: String?): String? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(key),
            this as Any,
            changeQuickRedirect,
            false,
            6139,
            arrayOf(String::class.java),
            String::class.java
        )
        if (patch.isSupported) {
            return patch.result as String?
        }
        return getTraceProvider()?.getTraceValue(key.orEmpty())
    }

    /**
     * Returns what the trace provider's buildTraceKey produces from key and defaultValue, with
     * each null turned into an empty string. The result is null only when no trace provider is
     * found or the provider returns null.
     */
    fun getTraceContext(key: String?, defaultValue: String?): String? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(key, defaultValue),
            this as Any,
            changeQuickRedirect,
            false,
            6135,
            arrayOf(String::class.java, String::class.java),
            String::class.java
        )
        if (patch.isSupported) {
            return patch.result as String?
        }
        return getTraceProvider()?.buildTraceKey(key.orEmpty(), defaultValue.orEmpty())
    }

    /**
     * Starts the log provider with the given context and debug flag. The LogSink installed by
     * bindLogListener calls this from its onInit.
     */
    fun initLogger(applicationContext: Context, debug: Boolean): UnitValue? {
        // debug is packed into the argument array as a byte, 1 for true and 0 for false, while the
        // type array names the primitive boolean class.
        val patch = PatchProxy.proxy(
            arrayOf<Any>(applicationContext, (if (debug) 1 else 0).toByte()),
            this as Any,
            changeQuickRedirect,
            false,
            6117,
            arrayOf<Class<*>>(
                Context::class.java,
                java.lang.Boolean.TYPE as Class<*>
            ),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.initLogger(applicationContext, debug)
            UnitValue
        }
    }

    /**
     * Debug-level log. A null message is sent as an empty string, so the provider's d never
     * receives null.
     */
    fun logDebug(tag: String, message: String?): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(tag, message),
            this as Any,
            changeQuickRedirect,
            false,
            6126,
            arrayOf(String::class.java, String::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.d(tag, message.orEmpty())
            UnitValue
        }
    }

    /**
     * Error-level counterpart of logDebug, forwarding to the provider's e with the same
     * null-to-empty handling.
     */
    fun logError(tag: String, message: String?): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(tag, message),
            this as Any,
            changeQuickRedirect,
            false,
            6124,
            arrayOf(String::class.java, String::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.e(tag, message.orEmpty())
            UnitValue
        }
    }

    /**
     * Forwards tag and map unchanged to the log provider's logPayEvent. PayLogUtil.logMetric
     * routes here.
     */
    fun logErrorWithMap(tag: String, map: Map<String, String>): UnitValue? {
        // The map's class is given as MutableMap, which maps to java.util.Map, the same runtime
        // class a read-only Kotlin Map has.
        val patch = PatchProxy.proxy(
            arrayOf<Any>(tag, map),
            this as Any,
            changeQuickRedirect,
            false,
            6125,
            arrayOf(String::class.java, MutableMap::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.logPayEvent(tag, map)
            UnitValue
        }
    }

    /**
     * Info-level counterpart of logDebug, forwarding to i.
     */
    fun logInfo(tag: String, message: String?): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(tag, message),
            this as Any,
            changeQuickRedirect,
            false,
            6120,
            arrayOf(String::class.java, String::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.i(tag, message.orEmpty())
            UnitValue
        }
    }

    /**
     * Forwards to the provider's logTraceEvent. PayLogUtil.logTrace routes here.
     */
    fun logMetrics(tag: String, map: Map<String, String>): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(tag, map),
            this as Any,
            changeQuickRedirect,
            false,
            6123,
            arrayOf(String::class.java, MutableMap::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.logTraceEvent(tag, map)
            UnitValue
        }
    }

    /**
     * Warning-level counterpart of logDebug, forwarding to w.
     */
    fun logWarning(tag: String, message: String?): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(tag, message),
            this as Any,
            changeQuickRedirect,
            false,
            6122,
            arrayOf(String::class.java, String::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.w(tag, message.orEmpty())
            UnitValue
        }
    }

    /**
     * Forwards to the provider's logBizEvent. PayLogUtil.logEvent routes here.
     */
    fun logWithMap(tag: String, map: Map<String, String>): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(tag, map),
            this as Any,
            changeQuickRedirect,
            false,
            6127,
            arrayOf(String::class.java, MutableMap::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.logBizEvent(tag, map)
            UnitValue
        }
    }

    /**
     * Forwards to the provider's logEvent. PayLogUtil.logOperation routes here.
     */
    fun logWithParams(tag: String, map: Map<String, String>): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(tag, map),
            this as Any,
            changeQuickRedirect,
            false,
            6121,
            arrayOf(String::class.java, MutableMap::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.logEvent(tag, map)
            UnitValue
        }
    }

    /**
     * Counterpart of addReportListener that hands the same kind of reason and reference pair to
     * removeLogListener. PayLogUtil.reportSuccess routes here.
     */
    fun removeReportListener(
        reason: String,
        listener: SoftReference<PayStatusListener>
    ): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(reason, listener),
            this as Any,
            changeQuickRedirect,
            false,
            6130,
            arrayOf(String::class.java, SoftReference::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.removeLogListener(reason, listener)
            UnitValue
        }
    }

    /**
     * Toggles the provider's debug mode. The sink's onVerboseChanged calls this.
     */
    fun setDebugEnabled(enabled: Boolean): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>((if (enabled) 1 else 0).toByte()),
            this as Any,
            changeQuickRedirect,
            false,
            6128,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE as Class<*>),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getLogProvider()?.let {
            it.setDebugMode(enabled)
            UnitValue
        }
    }

    /**
     * Records one trace entry through recordTrace. Every nullable string becomes an empty string
     * and flag passes through unchanged, so (true, null, "m", null, null) arrives as (true, "",
     * "m", "", "").
     */
    fun traceEvent(
        flag: Boolean,
        tag: String?,
        message: String?,
        key: String?,
        value: String?
    ) {
        // Kotlin arrays are invariant, so this array, which mixes the primitive boolean class with
        // String classes, is cast to Array<Class<*>> to fit the proxy's parameter.
        val patch = PatchProxy.proxy(
            arrayOf<Any?>((if (flag) 1 else 0).toByte(), tag, message, key, value),
            this as Any,
            changeQuickRedirect,
            false,
            6140,
            arrayOf(
                java.lang.Boolean.TYPE,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java
            ) as Array<Class<*>>,
            Void.TYPE
        )
        if (patch.isSupported) {
            return
        }
        getTraceProvider()?.recordTrace(flag, tag.orEmpty(), message.orEmpty(), key.orEmpty(), value.orEmpty())
    }

    /**
     * Passes newKey as it is and oldKey and value null-mapped to setTraceContext, so only newKey
     * must be non-null.
     */
    fun updateTraceKey(newKey: String, oldKey: String?, value: String?): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(newKey, oldKey, value),
            this as Any,
            changeQuickRedirect,
            false,
            6138,
            arrayOf(String::class.java, String::class.java, String::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return getTraceProvider()?.let {
            it.setTraceContext(newKey, oldKey.orEmpty(), value.orEmpty())
            UnitValue
        }
    }

    /**
     * Hands the map to the upload provider's uploadPayData. A null result means no upload provider
     * was resolved.
     */
    fun uploadData(static: Map<String, String>): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any>(static),
            this as Any,
            changeQuickRedirect,
            false,
            6134,
            arrayOf(MutableMap::class.java),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return uploadProvider?.let {
            it.uploadPayData(static)
            UnitValue
        }
    }

    /**
     * Uploads through uploadPayLog using the application context rather than the given one, so an
     * Activity passed in is not handed on. A null fileName is sent as an empty string.
     */
    fun uploadLog(context: Context, fileName: String?, uploadImmediately: Boolean): UnitValue? {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(context, fileName, (if (uploadImmediately) 1 else 0).toByte()),
            this as Any,
            changeQuickRedirect,
            false,
            6132,
            arrayOf<Class<*>>(
                Context::class.java,
                String::class.java,
                java.lang.Boolean.TYPE as Class<*>
            ),
            UnitValue::class.java
        )
        if (patch.isSupported) {
            return patch.result as UnitValue?
        }
        return uploadProvider?.let {
            it.uploadPayLog(context.applicationContext, fileName.orEmpty(), uploadImmediately)
            UnitValue
        }
    }
}
