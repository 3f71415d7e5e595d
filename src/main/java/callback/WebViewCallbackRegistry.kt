package callback

import webcallback.WebViewCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The page callbacks that WebRouter hands a secure web container, by the request code it puts in
 * the intent; the container's fragment looks its callback up and removes it when its page closes.
 */
object WebViewCallbackRegistry {
    private val next = AtomicInteger()
    private val callbacks = ConcurrentHashMap<Int, WebViewCallback>()

    @JvmStatic
    fun register(callback: WebViewCallback?): Int = next.incrementAndGet().also { if (callback != null) callbacks[it] = callback }

    @JvmStatic
    fun get(requestCode: Int): WebViewCallback? = callbacks[requestCode]

    @JvmStatic
    fun remove(requestCode: Int) {
        callbacks.remove(requestCode)
    }
}
