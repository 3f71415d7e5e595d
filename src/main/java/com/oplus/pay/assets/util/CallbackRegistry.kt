/*
 * Maps integer ids to soft references of callbacks so a callback can be passed around by id, then
 * fetched or removed, from several threads.
 */
package com.oplus.pay.assets.util

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out ids for registered callbacks and keeps the callbacks as soft references.
 */
object CallbackRegistry {
    private val callbacks = ConcurrentHashMap<Int, SoftReference<ResultCallback>>()
    private val idCounter = AtomicInteger(1)

    fun register(callback: ResultCallback?): Int {
        return if (callback != null) {
            // The counter starts at 1 and is incremented first, so the first id is 2 and never
            // equals -1.
            val id = idCounter.incrementAndGet()
            callbacks[id] = SoftReference(callback)
            id
        } else -1
    }

    /**
     * Returns null for a null or unknown id, or once the soft reference has been cleared.
     */
    fun getCallback(id: Int?): ResultCallback? =
        callbacks[id ?: -1]?.get()

    fun unregister(id: Int?) {
        if (callbacks.containsKey(id ?: -1)) {
            callbacks.remove(id ?: -1)
        }
    }
}
