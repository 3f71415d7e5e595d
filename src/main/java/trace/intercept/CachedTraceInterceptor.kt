/*
 * Supplies a fixed set of trace fields. The constructor keeps a soft reference to the given map,
 * and each intercept call returns a new HashMap copy of it, ignoring rawMap. Once the garbage
 * collector clears the reference, or if the map was empty, intercept returns an empty map.
 */
package trace.intercept

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.platform.usercenter.trace.rumtime.ITraceInterceptor
import java.lang.ref.SoftReference
import java.util.HashMap

class CachedTraceInterceptor(which: Map<String, String>) : ITraceInterceptor {

    private val cache = SoftReference<Map<String, String>>(which)

    override fun intercept(rawMap: Map<String, String>): Map<String, String> {
        val proxyResult = PatchProxy.proxy(arrayOf<Any>(rawMap), this, changeQuickRedirect, false, 6795, arrayOf<Class<*>>(
            Map::class.java), Map::class.java)
        // A supported proxy result is returned unchanged and skips the copy below.
        if (proxyResult.isSupported) {
            return proxyResult.result as Map<String, String>
        }
        val result = HashMap<String, String>()
        val cached = cache.get()
        if (cached != null && !HashMap(cached).isEmpty()) {
            result.putAll(cached)
        }
        return result
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
