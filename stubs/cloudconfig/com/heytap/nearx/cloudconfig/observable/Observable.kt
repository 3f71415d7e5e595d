// Stand-in for the cloud-config SDK's observable value (com.heytap.nearx.cloudconfig.observable, not
// served): a config value that subscribers receive now and again whenever it is set anew.
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor(private var scheduler: Scheduler?) {
    private val subscribers = CopyOnWriteArrayList<Pair<(T) -> Unit, Boolean>>()

    @Volatile
    private var value: Any? = NONE

    /** Delivers to subscribers on [scheduler] from now on. */
    fun m(scheduler: Scheduler): Observable<T> = apply { this.scheduler = scheduler }

    /** Subscribes for every value. */
    fun j(subscriber: (T) -> Unit): Observable<T> = subscribe(subscriber, once = false)

    /** Subscribes for the next value only. */
    fun n(subscriber: (T) -> Unit): Observable<T> = subscribe(subscriber, once = true)

    /** Sets a new value and hands it to the subscribers. */
    fun emit(newValue: T) {
        value = newValue
        subscribers.forEach { entry ->
            if (entry.second) subscribers.remove(entry)
            deliver(entry.first, newValue)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun subscribe(subscriber: (T) -> Unit, once: Boolean): Observable<T> {
        val current = value
        if (current !== NONE) {
            deliver(subscriber, current as T)
            if (once) return this
        }
        subscribers.add(subscriber to once)
        return this
    }

    private fun deliver(subscriber: (T) -> Unit, v: T) {
        val s = scheduler
        if (s == null) subscriber(v) else s.execute { subscriber(v) }
    }

    companion object {
        private val NONE = Any()

        @JvmStatic
        fun <T> of(value: T): Observable<T> = Observable<T>(null).also { it.value = value }

        @JvmStatic
        fun <T> empty(): Observable<T> = Observable(null)
    }
}
