/*
 * Fades in and narrows a divider line inside the current ViewPager2 page as content under an
 * AppBarLayout scrolls. onStartNestedScroll caches the tab layout, pager, app bar position and
 * derived thresholds, finds the current page's divider, and hooks a scroll listener on the
 * scrolling target. It always returns false, so the behavior only observes. Every scroll then runs
 * updateTabDivider, which maps the window y of the target's first visible child to the divider's
 * alpha and horizontal margins.
 */
package com.oplus.pay.subscription.ui.pullfresh

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.viewpager.COUIViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.oplus.pay.R
import kotlin.math.abs

class SmallTabBehavior @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {
    private var viewPager: COUIViewPager2? = null
    private var targetView: View? = null
    private var tabLayout: COUITabLayout? = null
    /**
     * First visible child of targetView, recomputed on every update.
     */
    private var firstVisibleChild: View? = null
    private var dividerView: View? = null
    /**
     * Layout params of the divider. They are mutated in place and reassigned to the view so the
     * new margins take effect.
     */
    private var dividerParams: ViewGroup.MarginLayoutParams? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var parentTopOnScreen //窗口中的屏幕起始位置
            = 0
    private var alphaRange: Int = 0 //渐变高度，to 起始高度 - alphaRange
    private var appBarHeight //成功渐变的高度 == AppBarLayout测量的高度
            = 0
    private var alphaStartY // 开始进行渐变的距离，to appBarHeight - alphaRange
            = 0
    private var marginRange: Int = 0// 消失时的子控件内容距离屏幕的总距离
    private var marginEndY //距离 appBar.height - alphaRange
            = 0
    private var marginStartY //引入margin变化时开始,to marginEndY - marginRange
            = 0
    private var marginPx: Int = 0
    private var currentOffset //绝对偏移距离，使用Math.abs计算比例
            = 0
    private var marginFraction = 0f
    private var alphaFraction = 0f
    /**
     * Reused for every location read in updateTabDivider, so scrolling allocates no array.
     */
    private val windowLocation = IntArray(2)

    /**
     * Returns true when no target is known yet. Otherwise it compares the position of the target's
     * first visible child, relative to the app bar top, with the app bar height.
     */
    private fun isContentShorterThanAppBar(child: AppBarLayout): Boolean {
        targetView?.let {
            return getViewOffsetFromAppBar(it) < child.measuredHeight
        }
        return true
    }
    /**
     * Measures the first visible child of a ViewGroup, falling back to the view itself, and
     * returns its window y minus the app bar top captured in onStartNestedScroll.
     */
    private fun getViewOffsetFromAppBar(view: View): Int {
        var shadowView = view
        if (view is ViewGroup) {
            if (view.childCount > 0) {
                for (i in 0 until view.childCount) {
                    if (view.getChildAt(i).visibility == View.VISIBLE) {
                        shadowView = view.getChildAt(i)
                        break
                    }
                }
            }
        }
        val theLocation = IntArray(2)
        shadowView.getLocationInWindow(theLocation)
        return theLocation[1] - parentTopOnScreen
    }
    private fun updateTabDivider() {
        if (dividerView == null) return
        firstVisibleChild = null
        targetView?.let { view ->
            if (view is ViewGroup) {
                if (view.childCount > 0) {
                    for (i in 0 until view.childCount) {
                        if (view.getChildAt(i).visibility == View.VISIBLE) {
                            firstVisibleChild = view.getChildAt(i)
                            break
                        }
                    }
                }
            }
        }
        // A target that is not a ViewGroup, or has no visible child, is measured by its own
        // position.
        if (firstVisibleChild == null) firstVisibleChild = targetView
        firstVisibleChild?.getLocationInWindow(windowLocation)
        val top = windowLocation[1]
        // Clamps the fade distance to 0..alphaRange. With appBarHeight 200 and alphaRange 30,
        // alphaStartY is 170, so top 185 gives 15 and an alpha of 0.5 below.
        currentOffset = when {
            top < alphaStartY -> {
                alphaRange
            }
            top > appBarHeight -> {
                0
            }
            else -> {
                appBarHeight - top
            }
        }
        // At or above alphaStartY the divider stays fully opaque.
        if (top > alphaStartY) {
            alphaFraction = abs(currentOffset) / alphaRange.toFloat()
            dividerView?.alpha = alphaFraction
        } else {
            dividerView?.alpha = 1f
        }
        // Reuses currentOffset for the margin ramp, clamped to 0..marginRange between marginStartY
        // and marginEndY.
        currentOffset = when {
            top < marginStartY -> {
                marginRange
            }
            top > marginEndY -> {
                0
            }
            else -> {
                marginEndY - top
            }
        }
        // Below marginEndY the divider keeps the full marginPx on both sides.
        if (top > marginEndY) {
            marginFraction = 0f
            dividerParams?.setMargins(
                marginPx,
                dividerParams?.topMargin ?: 0,
                marginPx,
                dividerParams?.bottomMargin ?: 0
            )
            dividerView?.layoutParams = dividerParams
        } else {
            // The margin shrinks linearly to zero. With marginEndY 170, marginRange 80, marginPx
            // 72 and top 130, the fraction is 40/80, giving a margin of 36.
            marginFraction = abs(currentOffset) / marginRange.toFloat()
            val margin = (marginPx * (1 - marginFraction)).toInt()
            dividerParams?.setMargins(
                margin,
                dividerParams?.topMargin ?: 0,
                margin,
                dividerParams?.bottomMargin ?: 0
            )
            dividerView?.layoutParams = dividerParams
        }
    }

    /**
     * On older API levels, feeds AbsListView scroll events into the same divider update.
     */
    override fun onScroll(
        view: AbsListView, firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // 重写onScroll方法检测ListView等滚动
        updateTabDivider()
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout, appBarLayout: AppBarLayout,
        view: View, target: View, nestedScrollAxes: Int, type: Int
    ): Boolean {
        // Runs only while no tab layout has been found. After that, the thresholds derived from
        // the app bar's measured height and window top are kept.
        if (tabLayout == null) {
            for (it in 0 until appBarLayout.childCount) {
                if (appBarLayout.getChildAt(it) is COUITabLayout) {
                    tabLayout = appBarLayout.getChildAt(it) as COUITabLayout
                }
            }
            viewPager = parent.findViewById(R.id.viewpager)
            // The ViewPager2's first child is its internal RecyclerView, whose layout manager
            // yields the view of the current page.
            layoutManager = (viewPager?.getChildAt(0) as? RecyclerView)?.layoutManager
            val location = IntArray(2)
            appBarLayout.getLocationInWindow(location)
            parentTopOnScreen = location[1]
            appBarHeight = appBarLayout.measuredHeight
            alphaStartY = appBarHeight - alphaRange //不可自定义
            marginEndY = alphaStartY //不可自定义
            marginStartY = marginEndY - marginRange //不可自定义
        }
        // Looked up at every nested scroll start, so the divider belongs to whichever page is
        // current.
        val itemView = layoutManager?.findViewByPosition(viewPager?.currentItem!!)
        dividerView = itemView?.findViewById(R.id.divider_line)
        dividerView?.run {
            dividerParams = layoutParams as? ViewGroup.MarginLayoutParams
        }
        if (!tabLayout!!.isEnabled) return false
        targetView = target
        // On API 23 and later, listens through setOnScrollChangeListener, which replaces any
        // listener already on the target. Older releases handle only AbsListView targets, through
        // onScroll.
        if (Build.VERSION.SDK_INT >= 23) {
            target.setOnScrollChangeListener { _, _, _, _, _ ->
                updateTabDivider()
            }
        } else if (target is AbsListView) {
            target.setOnScrollListener(this)
        }
        isContentShorterThanAppBar(appBarLayout)
        return false
    }
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }
    /**
     * Sets up various ranges of view manipulation
     */
    init {
        //This is the max offset for fading, and where we start fading
        val resources = context.resources
        // Pixel sizes for the fade range, the margin ramp length and the divider's full side
        // margin.
        alphaRange = resources.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_10)
        marginRange = resources.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_25)
        marginPx = resources.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_24)
    }
}
