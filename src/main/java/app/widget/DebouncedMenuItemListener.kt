/*
 * A Toolbar menu listener with the same uptime debounce. A click within debouncePeriod of the last
 * accepted one returns false, and any other click returns menuClick's own result.
 */
package app.widget

import android.os.SystemClock
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * 防重复点击的菜单项监听器
 *
 * @property debouncePeriod 防重复点击的时间间隔（毫秒）
 * @property menuClick 菜单项点击回调函数，返回是否消费了此次点击
 */
class DebouncedMenuItemListener(
    private val debouncePeriod: Long,
    private val menuClick: (MenuItem) -> Boolean
) : Toolbar.OnMenuItemClickListener {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }

    private var lastClickTime: Long = 0

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(item), this, changeQuickRedirect, false, 19789, arrayOf<Class<*>>(MenuItem::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return (result.result as Boolean)
        }
        val now = SystemClock.uptimeMillis()
        // uptimeMillis is monotonic, so changes to the wall clock cannot skip or stall the
        // debounce.
        if (now - lastClickTime < debouncePeriod) {
            return false // 防抖：时间间隔太短，不消费本次点击
        }
        // The time is stored before menuClick runs, so an accepted click starts a new debounce
        // window even when menuClick returns false.
        lastClickTime = now
        return menuClick(item)
    }
}
