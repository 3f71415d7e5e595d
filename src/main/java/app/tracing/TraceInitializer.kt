package app.tracing

import android.content.Context
import com.oplus.pay.opensdk.galvoza.statistic.GalvoZaReporter
import trace.intercept.CachedTraceInterceptor
import java.util.concurrent.atomic.AtomicBoolean

object TraceInitializer {
    private val initialized = AtomicBoolean(false)

    /**
     * Starts tracing; only the first call has an effect.
     * Parameters:
     * context: application context (or activity context)
     * region: region string passed to the track SDK
     * deviceParams: optional additional map merged with the common parameters
     */
    fun start(
        context: Context,
        region: String,
        deviceParams: Map<String, String>? = null
    ) {
        // The params on the right win on duplicate keys, so deviceParams override common params.
        val merged = GalvoZaReporter.getCommonParams(context) + (deviceParams ?: emptyMap())
        // Only init once
        if (initialized.compareAndSet(false, true)) {
            TraceUploader.init(context, region, EventUploader(), CachedTraceInterceptor(merged))
        }
    }

}
