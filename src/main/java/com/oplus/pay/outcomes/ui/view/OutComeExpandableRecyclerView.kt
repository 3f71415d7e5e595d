/*
 * Lets this expandable list share gestures with a horizontally scrolling parent. On ACTION_DOWN it
 * stops the parent from intercepting. On each move it measures travel from the touch start against
 * touchSlop: clearly horizontal drags go to the parent, and clearly vertical ones are locked to
 * the list, with isVerticalScroll carrying that choice through the gesture. Both constructors set
 * touchSlop before initView turns off animations, overscroll, nested scrolling and edge glows, the
 * last through the nested no-op edge effect factory.
 */
package com.oplus.pay.outcomes.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.expandable.COUIExpandableRecyclerView
import motion.MotionEventUtils
import kotlin.math.abs

/**
 * 一个自定义的 [COUIExpandableRecyclerView]，用于处理横向与纵向滑动之间的冲突。
 * 它提供了自定义的触摸事件分发逻辑，并关闭了 Item 动画和边缘效果。
 */
class OutComeExpandableRecyclerView : COUIExpandableRecyclerView {
    /**
     * 用于计算横向位移的参考 X 坐标。
     */
    private var lastX = 0f
    /**
     * 活动的指针 ID，用于处理多点触控。
     */
    private var activePointerId = 0
    /**
     * 按下时的 X 坐标。
     */
    private var downX = 0f
    /**
     * 按下时的 Y 坐标。
     */
    private var downY = 0f
    /**
     * 标志当前滚动是否为垂直滚动。
     */
    private var isVerticalScroll = false
    /**
     * 判断是否触发滚动操作的最小距离。
     */
    private var touchSlop = 0

    /**
     * touchSlop is read from ViewConfiguration in both constructors.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Uses the paging slop, which is larger than the regular touch slop, so small sideways
        // jitter does not count as a horizontal swipe.
        touchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop
        initView()
    }

    /**
     * 初始化 [OutComeExpandableRecyclerView] 的视图属性。
     * 此方法关闭 item 动画、布局动画、越界滚动、嵌套滚动以及边缘效果。
     */
    private fun initView() {
        itemAnimator = null
        layoutAnimation = null
        animation = null
        clearAnimation()
        overScrollMode = OVER_SCROLL_NEVER
        isNestedScrollingEnabled = false
        edgeEffectFactory = NoEdgeEffectFactory()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                downX = ev.x
                lastX = downX
                downY = ev.y
                parent.requestDisallowInterceptTouchEvent(true)
                isVerticalScroll = false
            }

            MotionEvent.ACTION_MOVE -> {
                MotionEventUtils.resolvePointerIndex(ev, ev.findPointerIndex(activePointerId)).apply {
                    val x = ev.getX(this)
                    val y = ev.getY(this)
                    val dx = x - lastX
                    // dx is measured from lastX, which can shift by touchSlop, while dy always
                    // uses the original downY.
                    val dy = y - downY
                    val absDx = abs(dx)
                    val absDy = abs(dy)

                    // A move counts as horizontal when it goes more than touchSlop sideways and
                    // more than twice its vertical travel. With touchSlop 16, a move from
                    // (100,200) to (140,210) gives 40 > 16 and 20 > 10, so it is horizontal. A
                    // move to (105,230) gives 5 and 30 and falls to the vertical branch.
                    if (absDx > touchSlop && absDx * 0.5f > absDy) {
                        parent.requestDisallowInterceptTouchEvent(false)
                        // lastX becomes one slop past the down point in the drag direction, 116 in
                        // the example above, and later dx values count from there.
                        lastX = if (dx > 0) {
                            downX + touchSlop
                        } else {
                            downX - touchSlop
                        }
                        // If no vertical scroll has started, the event is withheld from the list
                        // entirely, so the parent can take the horizontal swipe.
                        if (!isVerticalScroll) return false
                        // Once a vertical scroll is under way, the gesture stays with the list
                        // even if it turns sideways.
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else if (absDy > touchSlop) {
                        parent.requestDisallowInterceptTouchEvent(true)
                        isVerticalScroll = true
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 自定义的 EdgeEffectFactory，返回不绘制任何边缘效果的 EdgeEffect。
     */
    class NoEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {

        /**
         * Every edge direction gets a fresh no-op effect, so the list never shows an overscroll
         * glow.
         */
        override fun createEdgeEffect(
            recyclerView: RecyclerView,
            direction: Int
        ): EdgeEffect {
            return NoOpEdgeEffect(recyclerView.context)
        }

        class NoOpEdgeEffect(context: Context) : EdgeEffect(context) {

            // 重写所有影响效果的方法，但什么都不做

            override fun onPull(deltaDistance: Float) {}
            override fun onPull(deltaDistance: Float, displacement: Float) {}
            override fun onRelease() {}
            override fun onAbsorb(velocity: Int) {}
            override fun draw(canvas: Canvas): Boolean {
                return false // 告诉系统边界效果没有被绘制
            }
        }
    }
}
