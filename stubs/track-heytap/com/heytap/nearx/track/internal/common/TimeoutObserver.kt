// Stand-in for the tracking SDK's timed hand-over (com.heytap.nearx.track.internal.common, not
// served): a step gets [value], works on it, and completes with its result; if it does not complete
// within the time, the value goes on as it was. The result is handed on once.
package com.heytap.nearx.track.internal.common

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class TimeoutObserver<T>(
    private val input: T?,
    timeoutMillis: Long,
    private val onDone: (T?) -> Unit,
) {
    private val done = AtomicBoolean(false)
    private val timer = Timer("track-timeout", true)

    init {
        timer.schedule(object : TimerTask() {
            override fun run() = complete(input)
        }, timeoutMillis)
    }

    fun value(): T? = input

    fun complete(result: T?) {
        if (done.compareAndSet(false, true)) {
            timer.cancel()
            onDone(result)
        }
    }

    fun onResult(result: T?) = complete(result)
}
