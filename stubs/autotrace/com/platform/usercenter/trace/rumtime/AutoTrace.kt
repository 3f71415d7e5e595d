// Stand-in for the tracking library's shared tracer (com.platform.usercenter.trace.rumtime, not
// served). AutoTrace.get() is the tracer that Builder().create() made last; before that it is a
// tracer with no interceptor and no uploader, which still logs and keeps each event.
package com.platform.usercenter.trace.rumtime

import java.util.concurrent.Executor

class AutoTrace private constructor(
    interceptors: List<ITraceInterceptor>,
    uploadFactory: IUploadFactory?,
    executor: Executor?
) : AutoTraceNew(interceptors, uploadFactory, executor) {

    class Builder : AutoTraceNew.Builder() {
        override fun create(): AutoTrace {
            val trace = AutoTrace(ArrayList(interceptors), uploadFactory, executor)
            instance = trace
            return trace
        }
    }

    companion object {
        @Volatile
        private var instance = AutoTrace(emptyList(), null, null)

        @JvmStatic
        fun get(): AutoTrace = instance
    }
}
