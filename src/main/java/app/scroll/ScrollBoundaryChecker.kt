/*
 * Decides whether a View sits at its top or bottom scroll edge by asking whether it could scroll
 * any further. isScrolledToTop and isScrolledToBottom negate the private canScrollUp and
 * canScrollDown. canScrollUp reads child positions of an AbsListView or of a RecyclerView with a
 * LinearLayoutManager. canScrollDown does so only below API 14, and every other case falls back to
 * View.canScrollVertically. Each method first calls PatchProxy.proxy with the shared
 * changeQuickRedirect and returns that result instead when it reports isSupported.
 */
package app.scroll

import android.os.Build
import android.view.View
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ScrollBoundaryChecker : ScrollChecker {

    private fun canScrollUp(view: View): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(view), this, changeQuickRedirect, false, 13713, arrayOf<Class<*>>(View::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return (result.result as Boolean)
        }
        return if (view is AbsListView) {
            if (view.childCount > 0)
                // The list is not at the top when an item past index 0 is the first visible one,
                // or when item 0 is shown but starts above the top padding, e.g. a child top of 4
                // with paddingTop 12.
                view.firstVisiblePosition > 0 || view.getChildAt(0).top < view.paddingTop
            else
                false
        } else if (view is RecyclerView && view.layoutManager is LinearLayoutManager) {
            val lm = view.layoutManager as LinearLayoutManager
            when {
                // An empty adapter counts as unable to scroll up; a RecyclerView with any other
                // layout manager takes the final canScrollVertically branch.
                lm.itemCount <= 0 -> { false }
                lm.findFirstVisibleItemPosition() > 0 -> { true }
                // A missing first child makes the safe call yield null, which counts as false.
                view.getChildAt(0)?.let { it.top < view.paddingTop } == true -> {true}
                else -> { false }
            }
        } else {
            view.canScrollVertically(-1)
        }
    }

    private fun canScrollDown(view: View): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(view), this, changeQuickRedirect, false, 13714, arrayOf<Class<*>>(View::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return (result.result as Boolean)
        }
        // Below API 14, a view that is neither an AbsListView nor a ScrollView is reported as
        // unable to scroll down, so isScrolledToBottom returns true for it.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view is AbsListView) {
                (view.childCount > 0 && (view.lastVisiblePosition < view.childCount - 1
                        || view.getChildAt(view.childCount - 1).bottom > view.paddingBottom))
            } else if (view is ScrollView) {
                (view.childCount != 0 && view.scrollY < view.getChildAt(0).height - view.height)
            } else {
                false
            }
        } else {
            view.canScrollVertically(1)
        }
    }

    override fun isScrolledToBottom(v: View): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(v), this, changeQuickRedirect, false, 13711, arrayOf<Class<*>>(View::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return (result.result as Boolean)
        }
        return !canScrollDown(v)
    }

    override fun isScrolledToTop(v: View): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(v), this, changeQuickRedirect, false, 13712, arrayOf<Class<*>>(View::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return (result.result as Boolean)
        }
        return !canScrollUp(v)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}
