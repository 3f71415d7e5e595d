/*
 * Remembers response strings with the time each was last seen, so a caller can ask whether a
 * response is new within a timeout window. isNewResponse reads the clock once, evicts expired
 * entries, then records the response and reports whether it was absent. Each method first asks
 * PatchProxy and returns the patched result instead of running its body when that reports support.
 */
package dedupe

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ResponseDeduplicator(
    private val timeoutValue: Long,
    private val timeUnit: TimeUnit
) {
    /**
     * Keyed by response text; the value is the millisecond clock reading from the response's
     * latest markSeen.
     */
    private val seenAt = ConcurrentHashMap<String, Long>()

    private fun getTimeoutMillis(): Long {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 8847, arrayOf<Class<*>?>(), Long::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Long
        }
        // For example, 5 with TimeUnit.SECONDS gives 5000 ms.
        return timeUnit.toMillis(timeoutValue)
    }

    // Drops every entry whose timeout has passed at the given time.
    private fun evictExpired(now: Long) {
        if (PatchProxy.proxy(arrayOf<Any?>(now), this, changeQuickRedirect, false, 8849, arrayOf<Class<*>?>(Long::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }
        val iterator = seenAt.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The comparison is strict: with a 5000 ms timeout, an entry stamped 1000 is kept at
            // now 6000 and removed at 6001.
            if (next.value + getTimeoutMillis() < now) {
                iterator.remove()
            }
        }
    }

    private fun markSeen(response: String, now: Long): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(response, now), this, changeQuickRedirect, false, 8850, arrayOf<Class<*>?>(String::class.java, Long::class.javaPrimitiveType), Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        // put overwrites the stamp even for a duplicate, so a repeated response restarts its
        // window. The result is true only when no entry existed.
        return seenAt.put(response, now) == null
    }

    fun isNewResponse(response: String): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(response), this, changeQuickRedirect, false, 8848, arrayOf<Class<*>?>(String::class.java), Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        // The same reading feeds both eviction and the new stamp, so both steps judge by one
        // instant.
        val currentTimeMillis = System.currentTimeMillis()
        evictExpired(currentTimeMillis)
        return markSeen(response, currentTimeMillis)
    }

    companion object {
        // Hot-patch redirect hook used by the PatchProxy checks.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
