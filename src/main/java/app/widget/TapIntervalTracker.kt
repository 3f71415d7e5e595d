/*
 * Measures, per tag, the uptime milliseconds between successive calls to elapsedSinceLastTap. Each
 * call's time is kept in a concurrent map keyed by tag and replaced on the next call.
 */
package app.widget

import android.os.SystemClock
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.util.concurrent.ConcurrentHashMap

/**
 * 点击间隔追踪器
 * 用于统计两次点击之间的时间间隔（毫秒级）
 */
object TapIntervalTracker {
    /**
     * Entries are never removed, so the map grows with every distinct tag.
     */
    private var lastTapTimes: MutableMap<String, Long> = ConcurrentHashMap<String, Long>(1)

    /**
     * 记录当前点击并返回上次点击到现在的间隔时间（毫秒）
     * @param tag 用于区分不同按钮的标识
     * @return 返回上次点击到现在的时间间隔（毫秒），如果是第一次点击或出现异常则返回0
     */
    fun elapsedSinceLastTap(tag: String): Long {
        val result = PatchProxy.proxy(arrayOf<Any>(tag), this, changeQuickRedirect, false, 19805, arrayOf<Class<*>>(String::class.java), java.lang.Long.TYPE)
        if (result.isSupported) {
            return (result.result as Long)
        }
        try {
            if (!lastTapTimes.containsKey(tag)) {
                // 第一次点击
                lastTapTimes[tag] = SystemClock.uptimeMillis()
                return 0
            }
            val lastTime = lastTapTimes.get(tag)
            val now = SystemClock.uptimeMillis()
            // Example: a stored time of 5000 and now at 5750 give 750, and 5750 becomes the stored
            // time.
            val interval = now - lastTime!!
            lastTapTimes[tag] = now
            return interval
        } catch (e: java.lang.Exception) {
            return 0
        }
    }

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

}
