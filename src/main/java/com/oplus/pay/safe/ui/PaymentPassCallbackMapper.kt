/*
 * Keeps PaymentPassCallback objects in a process-wide map keyed by integer ids, so code that can
 * only carry an id can reach the callback later. register stores the callback under a new id,
 * getCallback resolves that id, and unregister drops the entry. Each method first offers the call
 * to a Robust PatchProxy patch and returns the patch's result when the patch reports support.
 */
package com.oplus.pay.safe.ui

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * PaymentPassCallback 的线程安全映射器。
 * 使用 SoftReference 来避免内存泄漏。
 */
object PaymentPassCallbackMapper {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * incrementAndGet makes the first id 2, and -1 is never issued, so -1 can only mean that a
     * null callback was passed.
     */
    private val idCounter = AtomicInteger(1)
    /**
     * Soft references let the garbage collector clear a callback under memory pressure, so a
     * registered id can still resolve to null.
     */
    private val callbacks = ConcurrentHashMap<Int, java.lang.ref.SoftReference<PaymentPassCallback>>()

    /**
     * 注册一个回调并返回一个唯一的 ID。
     * @param callback 要注册的回调，为 null 时返回 -1。
     */
    fun register(callback: PaymentPassCallback?): Int {
        val proxy = PatchProxy.proxy(arrayOf(callback), this, changeQuickRedirect, false, 10074, arrayOf(
                PaymentPassCallback::class.java), Int::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Int
        }
        var id = -1
        if (callback != null) {
            id = idCounter.incrementAndGet()
            callbacks[id] = java.lang.ref.SoftReference(callback)
        }
        return id
    }

    /**
     * 使用其 ID 解注册一个回调。
     * @param id 要移除的回调 ID。
     */
    fun unregister(id: Int?) {
        if (PatchProxy.proxy(arrayOf(id), this, changeQuickRedirect, false, 10076, arrayOf(
                Int::class.javaObjectType), Void.TYPE).isSupported) {
            return
        }
        // A null id falls back to -1, which is never a key, so it removes nothing and logs
        // nothing.
        if (callbacks.containsKey(id ?: -1)) {
            val remove = callbacks.remove(id)
            PayLogUtil.logInfoWithTag(
                "PaymentPassCallbackMapper",
                "Unregistered callback for Activity ID: $id $remove"
            )
        }
    }

    /**
     * 根据 ID 检索回调。
     * @param id 注册时返回的 ID。
     * @return 检索到的 PaymentPassCallback，如果没有找到则返回 null。
     */
    fun getCallback(id: Int?): PaymentPassCallback? {
        val proxy = PatchProxy.proxy(arrayOf(id), this, changeQuickRedirect, false, 10075, arrayOf(
                Int::class.javaObjectType), PaymentPassCallback::class.java)
        if (proxy.isSupported) {
            return proxy.result as PaymentPassCallback?
        }
        val callback =  callbacks[id ?: -1]
        if (callback == null) {
            PayLogUtil.logWarnWithTag(
                "PaymentPassCallbackMapper",
                "No callback found for Activity ID: $id"
            )
        }
        // A reference already cleared by the collector yields null here without the warning above.
        return callback?.get()
    }
}
