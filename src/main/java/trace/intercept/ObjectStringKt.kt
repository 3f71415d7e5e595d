/*
 * Adds toText to every object. It returns the text that ObjectStringifier.stringify produces,
 * unless the proxy checked through the file-level changeQuickRedirect reports a supported result.
 */
package trace.intercept

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null

fun Any.toText(): String? {
    val proxyResult = PatchProxy.proxy(arrayOf<Any>(this), null, changeQuickRedirect, true, 6786, arrayOf<Class<*>>(
            Any::class.java), String::class.java)
    if (proxyResult.isSupported) {
        return proxyResult.result as String?
    }
    return ObjectStringifier.stringify(this)
}
