/*
 * A click listener that passes a click to doClick only when at least debouncePeriod milliseconds
 * of uptime have passed since the last click it passed on.
 */
package app.widget

import android.os.SystemClock
import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * 防重复点击监听器
 *
 * @property debouncePeriod 防重复点击的时间间隔（毫秒）
 * @property doClick 点击回调函数
 */
class DebouncedClickListener(
    private val debouncePeriod: Long,
    private val doClick: (View) -> Unit
) : View.OnClickListener {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }

    /**
     * Starts at 0, so the first click goes through once uptime exceeds debouncePeriod.
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (PatchProxy.proxy(
                arrayOf<Any>(v),
                this,
                changeQuickRedirect,
                false,
                19788,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val now = SystemClock.uptimeMillis()
        // Example: with a period of 500, a last click at 1000 and now at 1300, the gap is 300,
        // which is under 500, so the click is ignored. An ignored click leaves lastClickTime
        // unchanged.
        if (now - lastClickTime < debouncePeriod) {
            return // 防抖：时间间隔太短，忽略本次点击
        }
        lastClickTime = now
        doClick(v)
    }
}
