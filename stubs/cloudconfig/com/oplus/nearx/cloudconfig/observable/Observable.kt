// Stand-in for the cloud-config SDK's observable value (com.oplus.nearx.cloudconfig.observable, not
// served): a config value that subscribers receive now and again whenever it is set anew.
package com.oplus.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor() {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()

    @Volatile
    private var value: Any? = NONE

    /** Subscribes for every value, the current one first. */
    @Suppress("UNCHECKED_CAST")
    fun j(subscriber: (T) -> Unit): Observable<T> {
        val current = value
        if (current !== NONE) subscriber(current as T)
        subscribers.add(subscriber)
        return this
    }

    /** Values reach subscribers on the thread that sets them, whichever scheduler is named. */
    fun observeOn(scheduler: Scheduler): Observable<T> = this

    fun subscribe(subscriber: (T) -> Unit): Subscription {
        j(subscriber)
        return Subscription { subscribers.remove(subscriber) }
    }

    /** Sets a new value and hands it to the subscribers. */
    fun emit(newValue: T) {
        value = newValue
        subscribers.forEach { it(newValue) }
    }

    companion object {
        private val NONE = Any()

        @JvmStatic
        fun <T> of(value: T): Observable<T> = Observable<T>().also { it.value = value }

        @JvmStatic
        fun <T> empty(): Observable<T> = Observable()
    }
}
