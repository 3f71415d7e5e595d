/*
 * Keeps one crash collector per module id and installs each one as the thread default
 * uncaught-exception handler, chaining to whatever handler was there before. A crash that the
 * module's filter claims becomes a record with a count of 1. Records added by collect are kept
 * until take empties them. Processes are kept in the order they were added, and the last one added
 * is reported as current.
 */
package com.heytap.nearx.track

import android.content.Context
import entity.ExceptionEntity
import java.util.concurrent.ConcurrentHashMap

/**
 * A module's crash records: crashes its filter claims, and those reported by hand, are kept with
 * their count until taken; the module's processes (routers) are kept in order, the last current.
 */
class TrackExceptionCollector private constructor(val moduleId: Long) : Thread.UncaughtExceptionHandler {
    /** The module's current process. */
    class Info(val process: CaptchaRouter)

    private var filter: ExceptionFilter? = null
    private val processes = ArrayList<CaptchaRouter>()
    private val records = ArrayList<ExceptionEntity>()
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun setFilter(filter: ExceptionFilter) {
        this.filter = filter
    }

    fun add(process: CaptchaRouter) = synchronized(processes) { processes.add(process) }

    fun currentInfo(): Info? = synchronized(processes) { processes.lastOrNull()?.let { Info(it) } }

    fun collect(entity: ExceptionEntity) = synchronized(records) { records.add(entity) }

    /** Takes the records kept so far. */
    fun take(): List<ExceptionEntity> = synchronized(records) { ArrayList(records).also { records.clear() } }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val f = filter
        // runCatching turns a filter that throws into false, so the crash is not recorded but
        // still reaches the earlier handler.
        if (f != null && runCatching { f.filter(thread, throwable) }.getOrDefault(false)) {
            collect(ExceptionEntity().apply {
                appId = moduleId
                moduleVersion = f.getModuleVersion()
                eventTime = System.currentTimeMillis()
                exception = android.util.Log.getStackTraceString(throwable)
                count = 1
            })
        }
        // Passing the crash on lets the earlier handler run after the record is kept; that handler
        // may be another module's collector.
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        private val collectors = ConcurrentHashMap<Long, TrackExceptionCollector>()

        @JvmStatic
        fun get(context: Context, moduleId: Long): TrackExceptionCollector = obtain(context, moduleId)

        @JvmStatic
        fun obtain(context: Context, moduleId: Long): TrackExceptionCollector =
            collectors.getOrPut(moduleId) {
                TrackExceptionCollector(moduleId).also {
                    // Each new module's collector captures the handler installed before it. For
                    // example, with module A and then module B, a crash goes to B, then to A, then
                    // to the handler that was there first.
                    it.previous = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler(it)
                }
            }
    }
}
