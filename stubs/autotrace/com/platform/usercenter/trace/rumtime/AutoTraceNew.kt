// Stand-in for the tracking library's tracer (com.platform.usercenter.trace.rumtime, not served).
// Each uploaded event gets the fields of the interceptors in the order they were added, is written to the
// log, kept in `events` (which a test can read), and handed to the upload factory, on the upload
// executor when one is set.
package com.platform.usercenter.trace.rumtime

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

open class AutoTraceNew internal constructor(
    private val interceptors: List<ITraceInterceptor>,
    private val uploadFactory: IUploadFactory?,
    private val executor: Executor?
) {
    /** Every event uploaded through this tracer, after its interceptors, oldest first. */
    val events: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    fun upload(map: Map<String, String>) {
        var event: Map<String, String> = map
        for (interceptor in interceptors) {
            event = event + interceptor.intercept(event)
        }
        Log.i(TAG, "event $event")
        events.add(event)
        val factory = uploadFactory ?: return
        val finished = event
        if (executor != null) {
            executor.execute { factory.upload(finished) }
        } else {
            factory.upload(finished)
        }
    }

    open class Builder(factory: IUploadFactory? = null) {
        protected var uploadFactory: IUploadFactory? = factory
        protected val interceptors = ArrayList<ITraceInterceptor>()
        protected var executor: Executor? = null

        fun addTraceInterceptor(interceptor: ITraceInterceptor) = apply { interceptors.add(interceptor) }

        fun uploadFactory(factory: IUploadFactory) = apply { uploadFactory = factory }

        fun uploadExecutor(executor: Executor) = apply { this.executor = executor }

        open fun create(): AutoTraceNew = AutoTraceNew(ArrayList(interceptors), uploadFactory, executor)
    }

    private companion object {
        const val TAG = "AutoTrace"
    }
}
