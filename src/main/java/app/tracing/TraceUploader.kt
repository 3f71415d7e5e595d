/*
 * Configures the track SDK with a region and app credentials, then keeps an AutoTraceNew tracer
 * that runs the caller's interceptor plus an eventTime stamp and uploads through the given factory
 * on the network executor. init must run before upload, and the two report methods send events
 * under one app id with separate component ids.
 */
package app.tracing

import android.app.Application
import android.content.Context
import app.concurrency.AppExecutors
import com.oplus.nearx.track.TrackApi
import com.platform.usercenter.trace.rumtime.AutoTraceNew
import com.platform.usercenter.trace.rumtime.ITraceInterceptor
import com.platform.usercenter.trace.rumtime.IUploadFactory

object TraceUploader {
    /**
     * Volatile so a tracer assigned by init on one thread is seen by upload on another.
     */
    @Volatile
    private var uploader: AutoTraceNew? = null

    fun init(
        context: Context?,
        region: String,
        uploadFactory: IUploadFactory,
        interceptor: ITraceInterceptor
    ) {
        val config =
            TrackApi.c_2.a_2(region).c(false).a()
        TrackApi.r.n(context?.applicationContext as Application, config)

        val appConfig =
            TrackApi.b_2.a_2("YOUR_APP_KEY", "YOUR_APP_SECRET")
                .a()
        // reportEvent and reportGalvoZaEvent use this same id, so keep the values equal.
        val appId = 20151L
        TrackApi.r.i(appId).B(appConfig)

        uploader = createTracer(uploadFactory, interceptor)
    }

    fun createTracer(
        uploadFactory: IUploadFactory,
        interceptor: ITraceInterceptor
    ): AutoTraceNew {
        return AutoTraceNew.Builder(uploadFactory)
            .addTraceInterceptor(interceptor)
            .addTraceInterceptor(EventTimeInterceptor())
            .uploadExecutor(AppExecutors.instance.networkExecutor)
            .create()
    }

    fun reportEvent(eventId: String, detailMap: Map<String, String>) {
        val componentId = "2015101"
        TrackApi.r.i(20151L).H(componentId, eventId, detailMap)
    }

    fun reportGalvoZaEvent(eventId: String, detailMap: Map<String, String>) {
        val componentId = "2015103"
        TrackApi.r.i(20151L).H(componentId, eventId, detailMap)
    }

    private class EventTimeInterceptor : ITraceInterceptor {
        override fun intercept(rawMap: Map<String, String>): Map<String, String> {
            // Map plus replaces any existing eventTime key with the current epoch milliseconds as
            // a string.
            return rawMap + mapOf("eventTime" to System.currentTimeMillis().toString())
        }
    }

    /**
     * Does nothing until init has stored a tracer.
     */
    fun upload(map: Map<String, String>) {
        uploader?.upload(map)
    }
}
