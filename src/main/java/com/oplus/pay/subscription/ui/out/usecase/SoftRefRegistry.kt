/*
 * Keeps QuickPayResultCallback instances in a process-wide map keyed by integer ids, each held
 * through a SoftReference. register stores a callback under a new id, getById resolves that id
 * back to the callback, and unregister drops the entry. A concurrent map and an atomic counter let
 * these calls come from different threads without locking. An entry stays in the map until it is
 * unregistered, even after the garbage collector clears its referent.
 */
package com.oplus.pay.subscription.ui.out.usecase

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import callback.QuickPayResultCallback

object SoftRefRegistry {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private val cache = ConcurrentHashMap<Int, SoftReference<QuickPayResultCallback>>()

    private val idCounter = AtomicInteger(1)

    fun getById(id: Int?): QuickPayResultCallback? {
        val result = PatchProxy.proxy(arrayOf<Any?>(id), this, changeQuickRedirect, false, 13480,
            arrayOf<Class<*>>(Int::class.javaObjectType), QuickPayResultCallback::class.java)
        if (result.isSupported) {
            return result.result as QuickPayResultCallback?
        }
        // Returns null for an unknown id, a null id (looked up as -1), or a referent that has
        // already been cleared.
        var callback: QuickPayResultCallback? = null
        if (cache.containsKey(id ?: -1)) {
            // If another thread removes the entry between the contains check and this read, the
            // null check below handles it.
            val softReference = cache[id]
            if (softReference != null) {
                callback = softReference.get()
            }
        }
        return callback
    }

    fun register(callback: QuickPayResultCallback?): Int {
        val result = PatchProxy.proxy(arrayOf<Any?>(callback), this, changeQuickRedirect, false, 13479,
            arrayOf<Class<*>>(QuickPayResultCallback::class.java), Int::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Int
        }
        if (callback != null) {
            // The counter starts at 1 and is incremented before use, so the first id issued is 2,
            // then 3, and so on.
            val incrementAndGet = idCounter.incrementAndGet()
            cache[incrementAndGet] = SoftReference(callback)
            return incrementAndGet
        }
        // A null callback is not stored and yields -1.
        return -1
    }

    fun unregister(id: Int?) {
        if (PatchProxy.proxy(arrayOf<Any?>(id), this, changeQuickRedirect, false, 13481,
                arrayOf<Class<*>>(Int::class.javaObjectType), Void.TYPE).isSupported) {
            return
        }
        if (cache.containsKey(id ?: -1)) {
            cache.remove(id)
        }
    }
}
